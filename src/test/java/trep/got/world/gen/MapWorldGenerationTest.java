/*
 * Reads biomes and block states from the map dimension to check that generation follows the map.
 * The first test checks biome ids at fixed coordinates, land above sea level with a grass surface,
 * bedrock at the floor, ores and flowers in one chunk, a path in another, and snow, spruce, lava
 * and caves in the north. The second checks that a chunk three chunks ahead of the player is not
 * loaded until the player moves into it.
 */
package trep.got.world.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.world.dimension.GotDimensionKeys;

class MapWorldGenerationTest {
    /**
     * Resolved once when the class loads and shared by both tests.
     */
    private static final class_3218 WORLD = Host.get().server().method_3847(GotDimensionKeys.ICEANDFIRE);

    private static String biome(int x, int z) {
        return WORLD.method_23753(new class_2338(x, 64, z)).method_40230().orElseThrow().method_29177().toString();
    }

    /**
     * Collects the distinct block names of one chunk's 16 × 16 columns from y -64 up to 199; the
     * set answers "is this block anywhere here" without positions.
     */
    private static Set<String> blocks(int chunkX, int chunkZ) {
        Set<String> names = new HashSet<>();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y < 200; y++) {
            names.add(WORLD.method_8320(new class_2338(chunkX * 16 + x, y, chunkZ * 16 + z)).method_26204().toString());
        }
        return names;
    }

    /**
     * An air block with stone directly above it, between y 0 and 49, is taken as a cave rather
     * than open sky.
     */
    private static boolean hasCaveAir(int chunkX, int chunkZ) {
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y < 50; y++) {
            class_2338 pos = new class_2338(chunkX * 16 + x, y, chunkZ * 16 + z);
            if (WORLD.method_8320(pos).method_26215() && WORLD.method_8320(pos.method_10084()).method_26204().toString().equals("Block{minecraft:stone}")) return true;
        }
        return false;
    }

    @Test
    void mapWorldGeneratesBiomesTerrainRoadsOresAndNature() {
        // Biomes come from the map image's colours; outside the image lies the default sea.
        assertEquals("agob:the_crownlands", biome(40, 40));
        assertEquals("agob:the_reach", biome(-360, 40));
        // A point far outside the mapped area is expected to read as the default sea biome.
        assertEquals("agob:sea", biome(90000, 90000));

        // Chunk (2, 2) spans blocks 32..47 on both axes, so it contains the column at (40, 40)
        // checked below.
        Set<String> land = blocks(2, 2);
        // The heightmap gives the first position above the highest block, so the block at top - 1
        // is the surface.
        int top = WORLD.method_8624(class_2902.class_2903.field_13197, 40, 40);
        class_2680 surface = WORLD.method_8320(new class_2338(40, top - 1, 40));
        // method_16398 gives the chunk generator's sea level, the bar the land must rise above.
        assertTrue(top > WORLD.method_14178().method_12129().method_16398(), "land above sea level, top " + top);
        assertTrue(surface.method_26204().toString().contains("grass"), "surface " + surface.method_26204());
        // y -64 is the lowest layer the block scans read, where the floor is expected.
        assertEquals("Block{minecraft:bedrock}", WORLD.method_8320(new class_2338(40, -64, 40)).method_26204().toString());
        assertTrue(land.contains("Block{minecraft:coal_ore}") && land.contains("Block{minecraft:iron_ore}"), "ores: " + land);
        assertTrue(land.contains("Block{minecraft:poppy}") || land.contains("Block{minecraft:oxeye_daisy}"), "flora: " + land);

        // The road image paints a path across chunk (-3, 1).
        assertTrue(blocks(-3, 1).contains("Block{minecraft:dirt_path}"));

        // In the north: snow cover, a spruce, and caves (air under stone) down to lava.
        Set<String> north = blocks(-6, -13);
        assertTrue(north.containsAll(Set.of("Block{minecraft:snow}", "Block{minecraft:spruce_log}", "Block{minecraft:spruce_leaves}", "Block{minecraft:lava}")), "north: " + north);
        assertTrue(hasCaveAir(-6, -13));
    }

    @Test
    void walkingIntoAnUngeneratedChunkGeneratesIt() {
        class_3222 player = Host.get().player();
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        try {
            player.method_48105(WORLD, 50000.5D, 100.0D, 50000.5D, Set.of(), 0.0F, 0.0F);
            Host.get().tick();
            // The player stands in chunk 3125 on x (50000 / 16); chunk 3128 starts at block 50048,
            // three chunks further on.
            assertFalse(WORLD.method_8393(3128, 3125), "three chunks ahead");
            // Moving the player within the same world, instead of teleporting, leaves loading to
            // the following tick.
            player.method_5814(50048.5D, 100.0D, 50000.5D);
            Host.get().tick();
            assertTrue(WORLD.method_8393(3128, 3125));
            // Bedrock at the floor shows the chunk was generated, not merely marked loaded.
            assertEquals("Block{minecraft:bedrock}", WORLD.method_8320(new class_2338(50048, -64, 50000)).method_26204().toString());
        } finally {
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }
}
