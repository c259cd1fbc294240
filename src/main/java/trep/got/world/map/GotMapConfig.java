/*
 * Fixed scale for the world map image: how many blocks one pixel covers, and where the image
 * centre sits.
 */
package trep.got.world.map;

public final class GotMapConfig {
    public static final int MAP_PIXELS = 3000;
    public static final int BLOCKS_PER_PIXEL = 32;
    public static final int QUARTS_PER_PIXEL = 8;
    public static final int HALF_MAP_PIXELS = MAP_PIXELS / 2;
    /**
     * 1500 pixels times 32 gives 48000 blocks from the map centre to its edge.
     */
    public static final int HALF_MAP_BLOCKS = HALF_MAP_PIXELS * BLOCKS_PER_PIXEL;

    private GotMapConfig() {
    }
}
