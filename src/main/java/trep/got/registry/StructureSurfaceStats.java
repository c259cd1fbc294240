/*
 * Surface height summary: average, lowest and highest Y, plus the raw list of heights.
 */
package trep.got.registry;

import java.util.List;

record StructureSurfaceStats(int averageY, int minY, int maxY, List<Integer> heights) {
    }
