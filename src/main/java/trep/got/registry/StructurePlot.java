/*
 * A rectangular X/Z plot given by its minimum corner plus a width and a depth.
 */
package trep.got.registry;

record StructurePlot(int minX, int minZ, int width, int depth) {
    }
