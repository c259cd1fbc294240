/*
 * Pairs a list of arena boundaries with an expiresAtTick value.
 */
package trep.got.registry;

import java.util.List;

record ArenaBoundaryCache(long expiresAtTick, List<ArenaBoundary> arenas) {
}
