/*
 * Six platform surface styles, one of them named FORCED.
 */
package trep.got.registry;

enum PlatformSurfaceStyle {
    GRASS,
    SNOWY,
    DESERT,
    ROCKY,
    VOLCANIC,
    FORCED
}
