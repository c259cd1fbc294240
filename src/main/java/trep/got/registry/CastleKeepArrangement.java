/*
 * Names the three keep arrangements that CastleKeepLayout pairs with a rotation.
 */
package trep.got.registry;

enum CastleKeepArrangement {
    GRID_13_24,
    GRID_34_12,
    LEFT_RIGHT_12
}
