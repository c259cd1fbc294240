/*
 * Registers the mod's blocks under the fixed namespace agob and wires up the gameplay hooks that
 * go with them. Each public static field is built and registered while the class initializes, in
 * declaration order, through register (block plus an item from a factory) or registerBlockOnly
 * (block alone). The small builder methods only construct instances and register nothing
 * themselves. initialize() then adds strip, flammability and composting entries, subscribes four
 * Fabric player callbacks and fills three creative item groups, with addStoneFamilies supplying
 * the stone entries in a fixed order. The attack and break handlers read the world at the given
 * position and hand tent and blacksmith work to TentCollisionBlock, GotCastles,
 * BlacksmithWorkbenchAccess and BlacksmithCrafting.
 */
package trep.got.registry;

import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.registry.CompostingChanceRegistry;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.fabricmc.fabric.api.registry.StrippableBlockRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2397;
import net.minecraft.class_2431;
import net.minecraft.class_2465;
import net.minecraft.class_2482;
import net.minecraft.class_2498;
import net.minecraft.class_2544;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_6019;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import trep.got.GotMod;
import trep.got.blacksmith.BlacksmithCrafting;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.block.AgingBarrelBlock;
import trep.got.block.AltarBlock;
import trep.got.block.BlacksmithFurnaceBlock;
import trep.got.block.BlacksmithTableBlock;
import trep.got.block.BrewerBlock;
import trep.got.block.CupBlock;
import trep.got.block.CuttingBoardBlock;
import trep.got.block.DragonCradleBlock;
import trep.got.block.DragonEggBlock;
import trep.got.block.FlaxCropBlock;
import trep.got.block.FourStageCropBlock;
import trep.got.block.GateFenceBlock;
import trep.got.block.GateMechanismBlock;
import trep.got.block.GrapeCropBlock;
import trep.got.block.HopCropBlock;
import trep.got.block.MarketDisplayBlock;
import trep.got.block.PanBlock;
import trep.got.block.PlateBlock;
import trep.got.block.PotBlock;
import trep.got.block.SeatFurnitureBlock;
import trep.got.block.StoneStairsBlock;
import trep.got.block.StoveBlock;
import trep.got.block.TentCollisionBlock;
import trep.got.block.WeirwoodBloodyFaceBlock;
import trep.got.block.WeirwoodFaceBlock;
import trep.got.block.WildCropBlock;
import trep.got.item.BlacksmithHammerRules;
import trep.got.item.DragonCradleItem;
import trep.got.item.DragonEggItem;

/**
 * Holds every registered block as a constant, so other code can refer to the exact instance that
 * went into the registry. There is no instance state; everything is static.
 */
public final class GotBlocks {
    /**
     * Private and empty, so the holder cannot be instantiated and all access goes through the
     * static members.
     */
    private GotBlocks() {
    }

    /**
     * Static fields run in textual order the first time the class is touched, so ALTAR is the
     * first id written to both registries. Each later field can rely on everything above it
     * already being built and registered.
     */
    public static final class_2248 ALTAR = register("altar", new AltarBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023)
            .method_9626(class_2498.field_11547)
            .method_9629(2.5F, 6.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * BREWER uses the same settings chain as ALTAR except for the color argument, field_15996
     * instead of field_16023.
     */
    public static final class_2248 BREWER = register("brewer", new BrewerBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.5F, 6.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * AGING_BARREL repeats BREWER's chain argument for argument; the two differ only in block
     * class and id.
     */
    public static final class_2248 AGING_BARREL = register("aging_barrel", new AgingBarrelBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.5F, 6.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * PLATE, POT, PAN and CUTTING_BOARD end their chains with class_3619.field_15971, while the
     * larger workstation blocks use field_15972. Keep that split in mind when copying a chain as a
     * template for a new block.
     */
    public static final class_2248 PLATE = register("plate", new PlateBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15979)
            .method_9626(class_2498.field_11544)
            .method_9629(0.6F, 0.6F)
            .method_22488()
            .method_50012(class_3619.field_15971)));

    /**
     * Starts the chain with method_9630 on an existing class_2246 block instead of method_9637.
     * The result therefore depends on that block's settings as well as on the overrides listed
     * after it.
     */
    public static final class_2248 CUTTING_BOARD = register("cutting_board", new CuttingBoardBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(0.8F, 1.2F)
            .method_22488()
            .method_50012(class_3619.field_15971)));

    /**
     * POT and PAN differ only in the first method_9629 argument, 1.2F against 1.0F; color, sound,
     * the second value and the closing field_15971 are the same.
     */
    public static final class_2248 POT = register("pot", new PotBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_9626(class_2498.field_11533)
            .method_9629(1.2F, 3.0F)
            .method_22488()
            .method_50012(class_3619.field_15971)));

    public static final class_2248 PAN = register("pan", new PanBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_9626(class_2498.field_11533)
            .method_9629(1.0F, 3.0F)
            .method_22488()
            .method_50012(class_3619.field_15971)));

    /**
     * Seeded from class_2246.field_10056, the same source stoneBlock uses for brick and tile
     * variants. Unlike the cooking blocks around it, its chain has no method_22488 call.
     */
    public static final class_2248 STOVE = register("stove", new StoveBlock(class_4970.class_2251.method_9630(class_2246.field_10056)
            .method_31710(class_3620.field_16023)
            .method_9626(class_2498.field_11544)
            .method_9629(2.0F, 6.0F)
            .method_50012(class_3619.field_15972)));

    /**
     * Registered through registerBlockOnly, so no item with the id cup_block is created in this
     * file. Its chain calls method_9618 and method_9634 and gives no method_9629 values.
     */
    public static final class_2248 CUP_BLOCK = registerBlockOnly("cup_block", new CupBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11537)
            .method_9618()
            .method_22488()
            .method_9634()
            .method_50012(class_3619.field_15971)));

    /**
     * Uses the same CupBlock class through its two-argument constructor. The extra
     * CupBlock.TALL_SHAPE argument is the structural difference; the only other difference is
     * color field_16005 in place of field_15996.
     */
    public static final class_2248 SILVER_CUP_BLOCK = registerBlockOnly("silver_cup_block", new CupBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_9626(class_2498.field_11537)
            .method_9618()
            .method_22488()
            .method_9634()
            .method_50012(class_3619.field_15971), CupBlock.TALL_SHAPE));

    /**
     * A plain class_2248 with no custom class, so all its behavior comes from the settings chain
     * alone.
     */
    public static final class_2248 POLISHED_WOOD = register("polished_wood", new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.0F, 3.0F)
            .method_50012(class_3619.field_15972)));

    /**
     * TATCH must stay above its three derived fields, because stairsBlock, slabBlock and wallBlock
     * read the base block when they are called. Moving it below them is an illegal forward
     * reference and will not compile. A qualified reference in that position would see null.
     */
    public static final class_2248 TATCH = register("tatch", tatchBlock());
    /**
     * initialize() gives these three shapes the same 30 and 60 flammability numbers as TATCH. A
     * new derived shape would need its own entry there, because nothing here carries the numbers
     * over.
     */
    public static final class_2248 TATCH_STAIRS = register("tatch_stairs", stairsBlock(TATCH));
    public static final class_2248 TATCH_SLAB = register("tatch_slab", slabBlock(TATCH));
    public static final class_2248 TATCH_WALL = register("tatch_wall", wallBlock(TATCH));

    /**
     * Four full blocks per stone kind, nine kinds in all. Plain ones are seeded from field_10340,
     * cobbled ones from field_10445, and bricks and tiles both from field_10056. Bricks and tiles
     * of a kind therefore end up with identical settings and differ only by id.
     */
    public static final class_2248 LIMESTONE = register("limestone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_LIMESTONE = register("cobbled_limestone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 LIMESTONE_BRICKS = register("limestone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 LIMESTONE_TILES = register("limestone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 ASH_STONE = register("ash_stone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_ASH_STONE = register("cobbled_ash_stone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 ASH_STONE_BRICKS = register("ash_stone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 ASH_STONE_TILES = register("ash_stone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    /**
     * Marble and mossy marble use color field_16005 and bluestone uses field_33532. Every other
     * stone kind in this list uses field_16023.
     */
    public static final class_2248 MARBLE = register("marble", stoneBlock(class_2246.field_10340, class_3620.field_16005));
    public static final class_2248 COBBLED_MARBLE = register("cobbled_marble", stoneBlock(class_2246.field_10445, class_3620.field_16005));
    public static final class_2248 MARBLE_BRICKS = register("marble_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16005));
    public static final class_2248 MARBLE_TILES = register("marble_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16005));
    public static final class_2248 MOSSY_MARBLE = register("mossy_marble", stoneBlock(class_2246.field_10340, class_3620.field_16005));
    public static final class_2248 COBBLED_MOSSY_MARBLE = register("cobbled_mossy_marble", stoneBlock(class_2246.field_10445, class_3620.field_16005));
    public static final class_2248 MOSSY_MARBLE_BRICKS = register("mossy_marble_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16005));
    public static final class_2248 MOSSY_MARBLE_TILES = register("mossy_marble_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16005));
    public static final class_2248 BLUESTONE = register("bluestone", stoneBlock(class_2246.field_10340, class_3620.field_33532));
    public static final class_2248 COBBLED_BLUESTONE = register("cobbled_bluestone", stoneBlock(class_2246.field_10445, class_3620.field_33532));
    public static final class_2248 BLUESTONE_BRICKS = register("bluestone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_33532));
    public static final class_2248 BLUESTONE_TILES = register("bluestone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_33532));
    public static final class_2248 SILTSTONE = register("siltstone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_SILTSTONE = register("cobbled_siltstone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 SILTSTONE_BRICKS = register("siltstone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 SILTSTONE_TILES = register("siltstone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 ENCHANTED_STONE = register("enchanted_stone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_ENCHANTED_STONE = register("cobbled_enchanted_stone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 ENCHANTED_STONE_BRICKS = register("enchanted_stone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 ENCHANTED_STONE_TILES = register("enchanted_stone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 CHARRED_STONE = register("charred_stone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_CHARRED_STONE = register("cobbled_charred_stone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 CHARRED_STONE_BRICKS = register("charred_stone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 CHARRED_STONE_TILES = register("charred_stone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 VOLCANIC_STONE = register("volcanic_stone", stoneBlock(class_2246.field_10340, class_3620.field_16023));
    public static final class_2248 COBBLED_VOLCANIC_STONE = register("cobbled_volcanic_stone", stoneBlock(class_2246.field_10445, class_3620.field_16023));
    public static final class_2248 VOLCANIC_STONE_BRICKS = register("volcanic_stone_bricks", stoneBlock(class_2246.field_10056, class_3620.field_16023));
    public static final class_2248 VOLCANIC_STONE_TILES = register("volcanic_stone_tiles", stoneBlock(class_2246.field_10056, class_3620.field_16023));

    /**
     * Each of the 36 stone blocks above gets a stairs, slab and wall field, 108 in all. Each one
     * sits after its base for the forward-reference reason given at TATCH. The id is always the
     * base id plus _stairs, _slab or _wall.
     */
    public static final class_2248 LIMESTONE_STAIRS = register("limestone_stairs", stairsBlock(LIMESTONE));
    public static final class_2248 LIMESTONE_SLAB = register("limestone_slab", slabBlock(LIMESTONE));
    public static final class_2248 LIMESTONE_WALL = register("limestone_wall", wallBlock(LIMESTONE));
    public static final class_2248 COBBLED_LIMESTONE_STAIRS = register("cobbled_limestone_stairs", stairsBlock(COBBLED_LIMESTONE));
    public static final class_2248 COBBLED_LIMESTONE_SLAB = register("cobbled_limestone_slab", slabBlock(COBBLED_LIMESTONE));
    public static final class_2248 COBBLED_LIMESTONE_WALL = register("cobbled_limestone_wall", wallBlock(COBBLED_LIMESTONE));
    public static final class_2248 LIMESTONE_BRICKS_STAIRS = register("limestone_bricks_stairs", stairsBlock(LIMESTONE_BRICKS));
    public static final class_2248 LIMESTONE_BRICKS_SLAB = register("limestone_bricks_slab", slabBlock(LIMESTONE_BRICKS));
    public static final class_2248 LIMESTONE_BRICKS_WALL = register("limestone_bricks_wall", wallBlock(LIMESTONE_BRICKS));
    public static final class_2248 LIMESTONE_TILES_STAIRS = register("limestone_tiles_stairs", stairsBlock(LIMESTONE_TILES));
    public static final class_2248 LIMESTONE_TILES_SLAB = register("limestone_tiles_slab", slabBlock(LIMESTONE_TILES));
    public static final class_2248 LIMESTONE_TILES_WALL = register("limestone_tiles_wall", wallBlock(LIMESTONE_TILES));
    public static final class_2248 ASH_STONE_STAIRS = register("ash_stone_stairs", stairsBlock(ASH_STONE));
    public static final class_2248 ASH_STONE_SLAB = register("ash_stone_slab", slabBlock(ASH_STONE));
    public static final class_2248 ASH_STONE_WALL = register("ash_stone_wall", wallBlock(ASH_STONE));
    public static final class_2248 COBBLED_ASH_STONE_STAIRS = register("cobbled_ash_stone_stairs", stairsBlock(COBBLED_ASH_STONE));
    public static final class_2248 COBBLED_ASH_STONE_SLAB = register("cobbled_ash_stone_slab", slabBlock(COBBLED_ASH_STONE));
    public static final class_2248 COBBLED_ASH_STONE_WALL = register("cobbled_ash_stone_wall", wallBlock(COBBLED_ASH_STONE));
    public static final class_2248 ASH_STONE_BRICKS_STAIRS = register("ash_stone_bricks_stairs", stairsBlock(ASH_STONE_BRICKS));
    public static final class_2248 ASH_STONE_BRICKS_SLAB = register("ash_stone_bricks_slab", slabBlock(ASH_STONE_BRICKS));
    public static final class_2248 ASH_STONE_BRICKS_WALL = register("ash_stone_bricks_wall", wallBlock(ASH_STONE_BRICKS));
    public static final class_2248 ASH_STONE_TILES_STAIRS = register("ash_stone_tiles_stairs", stairsBlock(ASH_STONE_TILES));
    public static final class_2248 ASH_STONE_TILES_SLAB = register("ash_stone_tiles_slab", slabBlock(ASH_STONE_TILES));
    public static final class_2248 ASH_STONE_TILES_WALL = register("ash_stone_tiles_wall", wallBlock(ASH_STONE_TILES));
    public static final class_2248 MARBLE_STAIRS = register("marble_stairs", stairsBlock(MARBLE));
    public static final class_2248 MARBLE_SLAB = register("marble_slab", slabBlock(MARBLE));
    public static final class_2248 MARBLE_WALL = register("marble_wall", wallBlock(MARBLE));
    public static final class_2248 COBBLED_MARBLE_STAIRS = register("cobbled_marble_stairs", stairsBlock(COBBLED_MARBLE));
    public static final class_2248 COBBLED_MARBLE_SLAB = register("cobbled_marble_slab", slabBlock(COBBLED_MARBLE));
    public static final class_2248 COBBLED_MARBLE_WALL = register("cobbled_marble_wall", wallBlock(COBBLED_MARBLE));
    public static final class_2248 MARBLE_BRICKS_STAIRS = register("marble_bricks_stairs", stairsBlock(MARBLE_BRICKS));
    public static final class_2248 MARBLE_BRICKS_SLAB = register("marble_bricks_slab", slabBlock(MARBLE_BRICKS));
    public static final class_2248 MARBLE_BRICKS_WALL = register("marble_bricks_wall", wallBlock(MARBLE_BRICKS));
    public static final class_2248 MARBLE_TILES_STAIRS = register("marble_tiles_stairs", stairsBlock(MARBLE_TILES));
    public static final class_2248 MARBLE_TILES_SLAB = register("marble_tiles_slab", slabBlock(MARBLE_TILES));
    public static final class_2248 MARBLE_TILES_WALL = register("marble_tiles_wall", wallBlock(MARBLE_TILES));
    public static final class_2248 MOSSY_MARBLE_STAIRS = register("mossy_marble_stairs", stairsBlock(MOSSY_MARBLE));
    public static final class_2248 MOSSY_MARBLE_SLAB = register("mossy_marble_slab", slabBlock(MOSSY_MARBLE));
    public static final class_2248 MOSSY_MARBLE_WALL = register("mossy_marble_wall", wallBlock(MOSSY_MARBLE));
    public static final class_2248 COBBLED_MOSSY_MARBLE_STAIRS = register("cobbled_mossy_marble_stairs", stairsBlock(COBBLED_MOSSY_MARBLE));
    public static final class_2248 COBBLED_MOSSY_MARBLE_SLAB = register("cobbled_mossy_marble_slab", slabBlock(COBBLED_MOSSY_MARBLE));
    public static final class_2248 COBBLED_MOSSY_MARBLE_WALL = register("cobbled_mossy_marble_wall", wallBlock(COBBLED_MOSSY_MARBLE));
    public static final class_2248 MOSSY_MARBLE_BRICKS_STAIRS = register("mossy_marble_bricks_stairs", stairsBlock(MOSSY_MARBLE_BRICKS));
    public static final class_2248 MOSSY_MARBLE_BRICKS_SLAB = register("mossy_marble_bricks_slab", slabBlock(MOSSY_MARBLE_BRICKS));
    public static final class_2248 MOSSY_MARBLE_BRICKS_WALL = register("mossy_marble_bricks_wall", wallBlock(MOSSY_MARBLE_BRICKS));
    public static final class_2248 MOSSY_MARBLE_TILES_STAIRS = register("mossy_marble_tiles_stairs", stairsBlock(MOSSY_MARBLE_TILES));
    public static final class_2248 MOSSY_MARBLE_TILES_SLAB = register("mossy_marble_tiles_slab", slabBlock(MOSSY_MARBLE_TILES));
    public static final class_2248 MOSSY_MARBLE_TILES_WALL = register("mossy_marble_tiles_wall", wallBlock(MOSSY_MARBLE_TILES));
    public static final class_2248 BLUESTONE_STAIRS = register("bluestone_stairs", stairsBlock(BLUESTONE));
    public static final class_2248 BLUESTONE_SLAB = register("bluestone_slab", slabBlock(BLUESTONE));
    public static final class_2248 BLUESTONE_WALL = register("bluestone_wall", wallBlock(BLUESTONE));
    public static final class_2248 COBBLED_BLUESTONE_STAIRS = register("cobbled_bluestone_stairs", stairsBlock(COBBLED_BLUESTONE));
    public static final class_2248 COBBLED_BLUESTONE_SLAB = register("cobbled_bluestone_slab", slabBlock(COBBLED_BLUESTONE));
    public static final class_2248 COBBLED_BLUESTONE_WALL = register("cobbled_bluestone_wall", wallBlock(COBBLED_BLUESTONE));
    public static final class_2248 BLUESTONE_BRICKS_STAIRS = register("bluestone_bricks_stairs", stairsBlock(BLUESTONE_BRICKS));
    public static final class_2248 BLUESTONE_BRICKS_SLAB = register("bluestone_bricks_slab", slabBlock(BLUESTONE_BRICKS));
    public static final class_2248 BLUESTONE_BRICKS_WALL = register("bluestone_bricks_wall", wallBlock(BLUESTONE_BRICKS));
    public static final class_2248 BLUESTONE_TILES_STAIRS = register("bluestone_tiles_stairs", stairsBlock(BLUESTONE_TILES));
    public static final class_2248 BLUESTONE_TILES_SLAB = register("bluestone_tiles_slab", slabBlock(BLUESTONE_TILES));
    public static final class_2248 BLUESTONE_TILES_WALL = register("bluestone_tiles_wall", wallBlock(BLUESTONE_TILES));
    public static final class_2248 SILTSTONE_STAIRS = register("siltstone_stairs", stairsBlock(SILTSTONE));
    public static final class_2248 SILTSTONE_SLAB = register("siltstone_slab", slabBlock(SILTSTONE));
    public static final class_2248 SILTSTONE_WALL = register("siltstone_wall", wallBlock(SILTSTONE));
    public static final class_2248 COBBLED_SILTSTONE_STAIRS = register("cobbled_siltstone_stairs", stairsBlock(COBBLED_SILTSTONE));
    public static final class_2248 COBBLED_SILTSTONE_SLAB = register("cobbled_siltstone_slab", slabBlock(COBBLED_SILTSTONE));
    public static final class_2248 COBBLED_SILTSTONE_WALL = register("cobbled_siltstone_wall", wallBlock(COBBLED_SILTSTONE));
    public static final class_2248 SILTSTONE_BRICKS_STAIRS = register("siltstone_bricks_stairs", stairsBlock(SILTSTONE_BRICKS));
    public static final class_2248 SILTSTONE_BRICKS_SLAB = register("siltstone_bricks_slab", slabBlock(SILTSTONE_BRICKS));
    public static final class_2248 SILTSTONE_BRICKS_WALL = register("siltstone_bricks_wall", wallBlock(SILTSTONE_BRICKS));
    public static final class_2248 SILTSTONE_TILES_STAIRS = register("siltstone_tiles_stairs", stairsBlock(SILTSTONE_TILES));
    public static final class_2248 SILTSTONE_TILES_SLAB = register("siltstone_tiles_slab", slabBlock(SILTSTONE_TILES));
    public static final class_2248 SILTSTONE_TILES_WALL = register("siltstone_tiles_wall", wallBlock(SILTSTONE_TILES));
    public static final class_2248 ENCHANTED_STONE_STAIRS = register("enchanted_stone_stairs", stairsBlock(ENCHANTED_STONE));
    public static final class_2248 ENCHANTED_STONE_SLAB = register("enchanted_stone_slab", slabBlock(ENCHANTED_STONE));
    public static final class_2248 ENCHANTED_STONE_WALL = register("enchanted_stone_wall", wallBlock(ENCHANTED_STONE));
    public static final class_2248 COBBLED_ENCHANTED_STONE_STAIRS = register("cobbled_enchanted_stone_stairs", stairsBlock(COBBLED_ENCHANTED_STONE));
    public static final class_2248 COBBLED_ENCHANTED_STONE_SLAB = register("cobbled_enchanted_stone_slab", slabBlock(COBBLED_ENCHANTED_STONE));
    public static final class_2248 COBBLED_ENCHANTED_STONE_WALL = register("cobbled_enchanted_stone_wall", wallBlock(COBBLED_ENCHANTED_STONE));
    public static final class_2248 ENCHANTED_STONE_BRICKS_STAIRS = register("enchanted_stone_bricks_stairs", stairsBlock(ENCHANTED_STONE_BRICKS));
    public static final class_2248 ENCHANTED_STONE_BRICKS_SLAB = register("enchanted_stone_bricks_slab", slabBlock(ENCHANTED_STONE_BRICKS));
    public static final class_2248 ENCHANTED_STONE_BRICKS_WALL = register("enchanted_stone_bricks_wall", wallBlock(ENCHANTED_STONE_BRICKS));
    public static final class_2248 ENCHANTED_STONE_TILES_STAIRS = register("enchanted_stone_tiles_stairs", stairsBlock(ENCHANTED_STONE_TILES));
    public static final class_2248 ENCHANTED_STONE_TILES_SLAB = register("enchanted_stone_tiles_slab", slabBlock(ENCHANTED_STONE_TILES));
    public static final class_2248 ENCHANTED_STONE_TILES_WALL = register("enchanted_stone_tiles_wall", wallBlock(ENCHANTED_STONE_TILES));
    public static final class_2248 CHARRED_STONE_STAIRS = register("charred_stone_stairs", stairsBlock(CHARRED_STONE));
    public static final class_2248 CHARRED_STONE_SLAB = register("charred_stone_slab", slabBlock(CHARRED_STONE));
    public static final class_2248 CHARRED_STONE_WALL = register("charred_stone_wall", wallBlock(CHARRED_STONE));
    public static final class_2248 COBBLED_CHARRED_STONE_STAIRS = register("cobbled_charred_stone_stairs", stairsBlock(COBBLED_CHARRED_STONE));
    public static final class_2248 COBBLED_CHARRED_STONE_SLAB = register("cobbled_charred_stone_slab", slabBlock(COBBLED_CHARRED_STONE));
    public static final class_2248 COBBLED_CHARRED_STONE_WALL = register("cobbled_charred_stone_wall", wallBlock(COBBLED_CHARRED_STONE));
    public static final class_2248 CHARRED_STONE_BRICKS_STAIRS = register("charred_stone_bricks_stairs", stairsBlock(CHARRED_STONE_BRICKS));
    public static final class_2248 CHARRED_STONE_BRICKS_SLAB = register("charred_stone_bricks_slab", slabBlock(CHARRED_STONE_BRICKS));
    public static final class_2248 CHARRED_STONE_BRICKS_WALL = register("charred_stone_bricks_wall", wallBlock(CHARRED_STONE_BRICKS));
    public static final class_2248 CHARRED_STONE_TILES_STAIRS = register("charred_stone_tiles_stairs", stairsBlock(CHARRED_STONE_TILES));
    public static final class_2248 CHARRED_STONE_TILES_SLAB = register("charred_stone_tiles_slab", slabBlock(CHARRED_STONE_TILES));
    public static final class_2248 CHARRED_STONE_TILES_WALL = register("charred_stone_tiles_wall", wallBlock(CHARRED_STONE_TILES));
    public static final class_2248 VOLCANIC_STONE_STAIRS = register("volcanic_stone_stairs", stairsBlock(VOLCANIC_STONE));
    public static final class_2248 VOLCANIC_STONE_SLAB = register("volcanic_stone_slab", slabBlock(VOLCANIC_STONE));
    public static final class_2248 VOLCANIC_STONE_WALL = register("volcanic_stone_wall", wallBlock(VOLCANIC_STONE));
    public static final class_2248 COBBLED_VOLCANIC_STONE_STAIRS = register("cobbled_volcanic_stone_stairs", stairsBlock(COBBLED_VOLCANIC_STONE));
    public static final class_2248 COBBLED_VOLCANIC_STONE_SLAB = register("cobbled_volcanic_stone_slab", slabBlock(COBBLED_VOLCANIC_STONE));
    public static final class_2248 COBBLED_VOLCANIC_STONE_WALL = register("cobbled_volcanic_stone_wall", wallBlock(COBBLED_VOLCANIC_STONE));
    public static final class_2248 VOLCANIC_STONE_BRICKS_STAIRS = register("volcanic_stone_bricks_stairs", stairsBlock(VOLCANIC_STONE_BRICKS));
    public static final class_2248 VOLCANIC_STONE_BRICKS_SLAB = register("volcanic_stone_bricks_slab", slabBlock(VOLCANIC_STONE_BRICKS));
    public static final class_2248 VOLCANIC_STONE_BRICKS_WALL = register("volcanic_stone_bricks_wall", wallBlock(VOLCANIC_STONE_BRICKS));
    public static final class_2248 VOLCANIC_STONE_TILES_STAIRS = register("volcanic_stone_tiles_stairs", stairsBlock(VOLCANIC_STONE_TILES));
    public static final class_2248 VOLCANIC_STONE_TILES_SLAB = register("volcanic_stone_tiles_slab", slabBlock(VOLCANIC_STONE_TILES));
    public static final class_2248 VOLCANIC_STONE_TILES_WALL = register("volcanic_stone_tiles_wall", wallBlock(VOLCANIC_STONE_TILES));

    /**
     * CHAIR_BLOCK and THRONE_BLOCK share SeatFurnitureBlock. They differ only in the Kind argument
     * and in the method_9629 pair, 2.0F/3.0F against 2.5F/4.0F.
     */
    public static final class_2248 CHAIR_BLOCK = register("chair_block", new SeatFurnitureBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.0F, 3.0F)
            .method_22488()
            .method_50012(class_3619.field_15972), SeatFurnitureBlock.Kind.CHAIR));

    public static final class_2248 THRONE_BLOCK = register("throne_block", new SeatFurnitureBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.5F, 4.0F)
            .method_22488()
            .method_50012(class_3619.field_15972), SeatFurnitureBlock.Kind.THRONE));

    /**
     * The weirwood set seeds each block from a different class_2246 field and then overrides only
     * the color. The log and wood blocks are paired with their stripped forms in initialize().
     */
    public static final class_2248 WEIRWOOD_LOG = register("weirwood_log", new class_2465(class_4970.class_2251.method_9630(class_2246.field_10431)
            .method_31710(class_3620.field_15996)));

    public static final class_2248 WEIRWOOD_WOOD = register("weirwood_wood", new class_2465(class_4970.class_2251.method_9630(class_2246.field_10126)
            .method_31710(class_3620.field_15996)));

    /**
     * The face blocks reuse the log's source field_10431 but have their own classes. The bloody
     * variant is colored field_16020, like the leaves, instead of field_15996.
     */
    public static final class_2248 WEIRWOOD_LOG_FACE = register("weirwood_log_face", new WeirwoodFaceBlock(class_4970.class_2251.method_9630(class_2246.field_10431)
            .method_31710(class_3620.field_15996)));

    public static final class_2248 WEIRWOOD_LOG_FACE_BLOODY = register("weirwood_log_face_bloody", new WeirwoodBloodyFaceBlock(class_4970.class_2251.method_9630(class_2246.field_10431)
            .method_31710(class_3620.field_16020)));

    /**
     * These stripped blocks are the targets of the strip mapping in initialize(). They already
     * exist when it runs, because initialize() is a static method of this class and class
     * initialization finishes before its body starts.
     */
    public static final class_2248 STRIPPED_WEIRWOOD_LOG = register("stripped_weirwood_log", new class_2465(class_4970.class_2251.method_9630(class_2246.field_10519)
            .method_31710(class_3620.field_15996)));

    public static final class_2248 STRIPPED_WEIRWOOD_WOOD = register("stripped_weirwood_wood", new class_2465(class_4970.class_2251.method_9630(class_2246.field_10250)
            .method_31710(class_3620.field_15996)));

    /**
     * The planks are a plain class_2248 seeded from field_10161, the same source the cutting board
     * and both seats start from.
     */
    public static final class_2248 WEIRWOOD_PLANKS = register("weirwood_planks", new class_2248(class_4970.class_2251.method_9630(class_2246.field_10161)
            .method_31710(class_3620.field_15996)));

    /**
     * Built as a class_2397 from field_10503, the same source tatchBlock uses. It receives the
     * 30/60 flammability and 0.3F composting entries in initialize().
     */
    public static final class_2248 WEIRWOOD_LEAVES = register("weirwood_leaves", new class_2397(class_4970.class_2251.method_9630(class_2246.field_10503)
            .method_31710(class_3620.field_16020)));

    /**
     * The first constructor argument is the class_6019 range that method_35017 builds from 0 and
     * 2. The deepslate variant below keeps that range and changes color, sound and the first
     * method_9629 value, from 3.0F to 4.5F.
     */
    public static final class_2248 SILVER_ORE = register("silver_ore", new class_2431(class_6019.method_35017(0, 2), class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023)
            .method_29292()
            .method_9629(3.0F, 3.0F)
            .method_9626(class_2498.field_11544)));

    public static final class_2248 DEEPSLATE_SILVER_ORE = register("deepslate_silver_ore", new class_2431(class_6019.method_35017(0, 2), class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_33532)
            .method_29292()
            .method_9629(4.5F, 3.0F)
            .method_9626(class_2498.field_29033)));

    /**
     * The four metal blocks share the method_9629 pair 5.0F/6.0F and the method_29292 call.
     * SILVER_BLOCK and STEEL_BLOCK use color field_16005 and sound field_11533, while the two RAW_
     * blocks use field_16023 and field_11544.
     */
    public static final class_2248 SILVER_BLOCK = register("silver_block", new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_29292()
            .method_9629(5.0F, 6.0F)
            .method_9626(class_2498.field_11533)));

    public static final class_2248 RAW_SILVER_BLOCK = register("raw_silver_block", new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023)
            .method_29292()
            .method_9629(5.0F, 6.0F)
            .method_9626(class_2498.field_11544)));

    public static final class_2248 STEEL_BLOCK = register("steel_block", new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_29292()
            .method_9629(5.0F, 6.0F)
            .method_9626(class_2498.field_11533)));

    public static final class_2248 RAW_STEEL_BLOCK = register("raw_steel_block", new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023)
            .method_29292()
            .method_9629(5.0F, 6.0F)
            .method_9626(class_2498.field_11544)));

    /**
     * handleBlacksmithTableAttack recognizes this block by an instanceof check on
     * BlacksmithTableBlock, not by comparing with this field. Any other BlacksmithTableBlock
     * instance would therefore react the same way.
     */
    public static final class_2248 BLACKSMITH_TABLE = register("blacksmith_table", new BlacksmithTableBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(3.0F, 6.0F)
            .method_29292()
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * Like the table, the furnace calls method_29292, which no other workstation block in this
     * file does.
     */
    public static final class_2248 BLACKSMITH_FURNACE = register("blacksmith_furnace", new BlacksmithFurnaceBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023)
            .method_9626(class_2498.field_11544)
            .method_9629(4.0F, 6.0F)
            .method_29292()
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * The plain and reinforced displays are the same MarketDisplayBlock class with identical
     * chains except the first method_9629 value, 2.5F against 3.5F. Any difference in behavior has
     * to come from that value or from code that checks the field itself.
     */
    public static final class_2248 MARKET_DISPLAY = register("market_display", new MarketDisplayBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(2.5F, 6.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    public static final class_2248 MARKET_DISPLAY_REINFORCED = register("market_display_reinforced", new MarketDisplayBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(3.5F, 6.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * Passes its own item factory instead of the default class_1747 one, so the item registered
     * under dragon_egg is a DragonEggItem built around this block. Both dragon blocks also add
     * method_42327, which appears nowhere else in this file.
     */
    public static final class_2248 DRAGON_EGG = register("dragon_egg", new DragonEggBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16020)
            .method_9626(class_2498.field_11544)
            .method_9629(1.5F, 6.0F)
            .method_22488()
            .method_42327()
            .method_50012(class_3619.field_15972)), block -> new DragonEggItem(block, new class_1792.class_1793()));

    /**
     * Follows the same pattern as DRAGON_EGG, with DragonCradleItem as the item. Apart from the
     * block class and the color argument (field_15996 against field_16020), the two chains are
     * identical.
     */
    public static final class_2248 DRAGON_CRADLE = register("dragon_cradle", new DragonCradleBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11544)
            .method_9629(1.5F, 6.0F)
            .method_22488()
            .method_42327()
            .method_50012(class_3619.field_15972)), block -> new DragonCradleItem(block, new class_1792.class_1793()));
    /**
     * Registered as a block only, so this file creates no item for it. handleTentAttack reacts to
     * any TentCollisionBlock instance found at the attacked position.
     */
    public static final class_2248 TENT_COLLISION = registerBlockOnly("tent_collision", new TentCollisionBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16004)
            .method_9629(0.8F, 3.0F)
            .method_9626(class_2498.field_11543)
            .method_22488()
            .method_50012(class_3619.field_15972)));
    /**
     * FLAX_CROP, HOP_CROP and GRAPE_CROP write out the same chain that cropBlock builds but use
     * their own classes.
     */
    public static final class_2248 FLAX_CROP = registerBlockOnly("flax_crop", new FlaxCropBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16004)
            .method_9634()
            .method_9640()
            .method_9618()
            .method_9626(class_2498.field_17580)
            .method_22488()
            .method_50012(class_3619.field_15971)));
    public static final class_2248 HOP_CROP = registerBlockOnly("hop_crop", new HopCropBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16004)
            .method_9634()
            .method_9640()
            .method_9618()
            .method_9626(class_2498.field_17580)
            .method_22488()
            .method_50012(class_3619.field_15971)));
    /**
     * The id path here is grape, not grape_crop, so anything that looks this block up by id must
     * use that path.
     */
    public static final class_2248 GRAPE_CROP = registerBlockOnly("grape", new GrapeCropBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16004)
            .method_9634()
            .method_9640()
            .method_9618()
            .method_9626(class_2498.field_17580)
            .method_22488()
            .method_50012(class_3619.field_15971)));
    /**
     * These four crops share FourStageCropBlock and differ only in CropKind. Each cropBlock call
     * builds a separate instance, so no two fields share a block object.
     */
    public static final class_2248 TOMATO_CROP = registerBlockOnly("tomato_crop", cropBlock(FourStageCropBlock.CropKind.TOMATO));
    public static final class_2248 ORANGE_CROP = registerBlockOnly("orange_crop", cropBlock(FourStageCropBlock.CropKind.ORANGE));
    public static final class_2248 TURNIP_CROP = registerBlockOnly("turnip_crop", cropBlock(FourStageCropBlock.CropKind.TURNIP));
    public static final class_2248 CHAMPIGNON_CROP = registerBlockOnly("champignon_crop", cropBlock(FourStageCropBlock.CropKind.CHAMPIGNON));
    /**
     * The wild blocks take only a color: field_16004 for tomato and turnip, field_15987 for orange
     * and field_15977 for champignon. wildCropBlock's chain lacks the method_9640 call that
     * cropBlock makes.
     */
    public static final class_2248 WILD_TOMATO = registerBlockOnly("wild_tomato", wildCropBlock(class_3620.field_16004));
    public static final class_2248 WILD_ORANGE = registerBlockOnly("wild_orange", wildCropBlock(class_3620.field_15987));
    public static final class_2248 WILD_TURNIP = registerBlockOnly("wild_turnip", wildCropBlock(class_3620.field_16004));
    public static final class_2248 WILD_CHAMPIGNON = registerBlockOnly("wild_champignon", wildCropBlock(class_3620.field_15977));
    /**
     * GATE_MECHANISM's chain has no method_22488 call, while GATE_FENCE's does.
     */
    public static final class_2248 GATE_MECHANISM = registerBlockOnly("gate_mechanism", new GateMechanismBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(1.5F, 6.0F)
            .method_50012(class_3619.field_15972)));
    /**
     * Its method_9629 pair, 18.0F and 1200.0F, is far above every other block in this file, where
     * the largest values are 5.0F and 6.0F.
     */
    public static final class_2248 GATE_FENCE = registerBlockOnly("gate_fence", new GateFenceBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15996)
            .method_9626(class_2498.field_11547)
            .method_9629(18.0F, 1200.0F)
            .method_22488()
            .method_50012(class_3619.field_15972)));

    /**
     * Performs the one-time hookups that need the constants. Calling it forces class
     * initialization first, so every field is already registered when the first line here runs. A
     * second call would subscribe each handler again and register the item-group lambdas again, so
     * it belongs to a single startup path.
     */
    public static void initialize() {
        // Only the log and wood pairs can be stripped; the two face blocks have no entry here.
        StrippableBlockRegistry.register(WEIRWOOD_LOG, STRIPPED_WEIRWOOD_LOG);
        StrippableBlockRegistry.register(WEIRWOOD_WOOD, STRIPPED_WEIRWOOD_WOOD);

        // FlammableBlockRegistry.add takes burn odds, then spread odds. Logs and wood get 5/5;
        // planks, chair and throne get 5/20; leaves and the four tatch blocks get 30/60. Tatch's
        // odds are therefore six times the planks' burn value and three times their spread value.
        FlammableBlockRegistry flammability = FlammableBlockRegistry.getDefaultInstance();
        flammability.add(WEIRWOOD_LOG, 5, 5);
        flammability.add(WEIRWOOD_WOOD, 5, 5);
        flammability.add(WEIRWOOD_LOG_FACE, 5, 5);
        flammability.add(WEIRWOOD_LOG_FACE_BLOODY, 5, 5);
        flammability.add(STRIPPED_WEIRWOOD_LOG, 5, 5);
        flammability.add(STRIPPED_WEIRWOOD_WOOD, 5, 5);
        flammability.add(WEIRWOOD_PLANKS, 5, 20);
        flammability.add(WEIRWOOD_LEAVES, 30, 60);
        flammability.add(CHAIR_BLOCK, 5, 20);
        flammability.add(THRONE_BLOCK, 5, 20);
        flammability.add(TATCH, 30, 60);
        flammability.add(TATCH_STAIRS, 30, 60);
        flammability.add(TATCH_SLAB, 30, 60);
        flammability.add(TATCH_WALL, 30, 60);

        // 0.3F is the chance, for each item put into a composter, of raising its level. The tatch
        // stairs, slab and wall get no composting entry.
        CompostingChanceRegistry.INSTANCE.add(WEIRWOOD_LEAVES, 0.3F);
        CompostingChanceRegistry.INSTANCE.add(TATCH, 0.3F);

        // Registration order sets listener order, so handleTentAttack sees each attack before
        // handleBlacksmithTableAttack. Whether the second listener runs depends on the value the
        // first one returns.
        AttackBlockCallback.EVENT.register(GotBlocks::handleTentAttack);
        AttackBlockCallback.EVENT.register(GotBlocks::handleBlacksmithTableAttack);
        // Both break handlers are AFTER listeners, so they run once the block is already gone and
        // can only add extra drops at pos. They cannot cancel the break.
        PlayerBlockBreakEvents.AFTER.register(GotBlocks::handleFlaxSeedGrassDrop);
        PlayerBlockBreakEvents.AFTER.register(GotBlocks::handleDiamondOreRuneFragmentDrop);

        // Three groups are filled. PLATE, CUTTING_BOARD, POT, PAN, STOVE, CHAIR_BLOCK and
        // THRONE_BLOCK appear in both the first and the second list, so changing one list may need
        // the same change in the other.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
                entries.method_45421(ALTAR);
                entries.method_45421(BREWER);
                entries.method_45421(AGING_BARREL);
                entries.method_45421(BLACKSMITH_TABLE);
                entries.method_45421(BLACKSMITH_FURNACE);
                entries.method_45421(MARKET_DISPLAY);
                entries.method_45421(MARKET_DISPLAY_REINFORCED);
                entries.method_45421(PLATE);
                entries.method_45421(CUTTING_BOARD);
                entries.method_45421(POT);
                entries.method_45421(PAN);
                entries.method_45421(STOVE);
                entries.method_45421(DRAGON_CRADLE);
                entries.method_45421(GATE_MECHANISM);
                entries.method_45421(CHAIR_BLOCK);
                entries.method_45421(THRONE_BLOCK);
        });
        // The stone entries come from addStoneFamilies through the method reference
        // entries::method_45421. Their tab order is exactly the order in that method, placed after
        // the four tatch blocks and before the cooking blocks.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(entries -> {
                entries.method_45421(POLISHED_WOOD);
                entries.method_45421(TATCH);
                entries.method_45421(TATCH_STAIRS);
                entries.method_45421(TATCH_SLAB);
                entries.method_45421(TATCH_WALL);
                addStoneFamilies(entries::method_45421);
                entries.method_45421(PLATE);
                entries.method_45421(CUTTING_BOARD);
                entries.method_45421(POT);
                entries.method_45421(PAN);
                entries.method_45421(STOVE);
                entries.method_45421(CHAIR_BLOCK);
                entries.method_45421(THRONE_BLOCK);
                entries.method_45421(WEIRWOOD_LOG);
                entries.method_45421(WEIRWOOD_WOOD);
                entries.method_45421(WEIRWOOD_LOG_FACE);
                entries.method_45421(WEIRWOOD_LOG_FACE_BLOODY);
                entries.method_45421(STRIPPED_WEIRWOOD_LOG);
                entries.method_45421(STRIPPED_WEIRWOOD_WOOD);
                entries.method_45421(WEIRWOOD_PLANKS);
                entries.method_45421(SILVER_BLOCK);
                entries.method_45421(RAW_SILVER_BLOCK);
                entries.method_45421(STEEL_BLOCK);
                entries.method_45421(RAW_STEEL_BLOCK);
        });
        // DRAGON_EGG is listed in this third group, while DRAGON_CRADLE goes in the first.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40743).register(entries -> {
                entries.method_45421(WEIRWOOD_LEAVES);
                entries.method_45421(SILVER_ORE);
                entries.method_45421(DEEPSLATE_SILVER_ORE);
                entries.method_45421(DRAGON_EGG);
        });
    }

    /**
     * Sends the 144 stone entries (9 kinds, 4 full blocks each, each followed by its stairs, slab
     * and wall) to any consumer. For each kind the order is plain, cobbled, bricks, then tiles. It
     * is public so other code can reuse the same list and order. A new stone field reaches a
     * creative group only if it is added here or to a list in initialize().
     */
    public static void addStoneFamilies(Consumer<class_1935> entries) {
        entries.accept(LIMESTONE);
        entries.accept(LIMESTONE_STAIRS);
        entries.accept(LIMESTONE_SLAB);
        entries.accept(LIMESTONE_WALL);
        entries.accept(COBBLED_LIMESTONE);
        entries.accept(COBBLED_LIMESTONE_STAIRS);
        entries.accept(COBBLED_LIMESTONE_SLAB);
        entries.accept(COBBLED_LIMESTONE_WALL);
        entries.accept(LIMESTONE_BRICKS);
        entries.accept(LIMESTONE_BRICKS_STAIRS);
        entries.accept(LIMESTONE_BRICKS_SLAB);
        entries.accept(LIMESTONE_BRICKS_WALL);
        entries.accept(LIMESTONE_TILES);
        entries.accept(LIMESTONE_TILES_STAIRS);
        entries.accept(LIMESTONE_TILES_SLAB);
        entries.accept(LIMESTONE_TILES_WALL);
        entries.accept(ASH_STONE);
        entries.accept(ASH_STONE_STAIRS);
        entries.accept(ASH_STONE_SLAB);
        entries.accept(ASH_STONE_WALL);
        entries.accept(COBBLED_ASH_STONE);
        entries.accept(COBBLED_ASH_STONE_STAIRS);
        entries.accept(COBBLED_ASH_STONE_SLAB);
        entries.accept(COBBLED_ASH_STONE_WALL);
        entries.accept(ASH_STONE_BRICKS);
        entries.accept(ASH_STONE_BRICKS_STAIRS);
        entries.accept(ASH_STONE_BRICKS_SLAB);
        entries.accept(ASH_STONE_BRICKS_WALL);
        entries.accept(ASH_STONE_TILES);
        entries.accept(ASH_STONE_TILES_STAIRS);
        entries.accept(ASH_STONE_TILES_SLAB);
        entries.accept(ASH_STONE_TILES_WALL);
        entries.accept(MARBLE);
        entries.accept(MARBLE_STAIRS);
        entries.accept(MARBLE_SLAB);
        entries.accept(MARBLE_WALL);
        entries.accept(COBBLED_MARBLE);
        entries.accept(COBBLED_MARBLE_STAIRS);
        entries.accept(COBBLED_MARBLE_SLAB);
        entries.accept(COBBLED_MARBLE_WALL);
        entries.accept(MARBLE_BRICKS);
        entries.accept(MARBLE_BRICKS_STAIRS);
        entries.accept(MARBLE_BRICKS_SLAB);
        entries.accept(MARBLE_BRICKS_WALL);
        entries.accept(MARBLE_TILES);
        entries.accept(MARBLE_TILES_STAIRS);
        entries.accept(MARBLE_TILES_SLAB);
        entries.accept(MARBLE_TILES_WALL);
        entries.accept(MOSSY_MARBLE);
        entries.accept(MOSSY_MARBLE_STAIRS);
        entries.accept(MOSSY_MARBLE_SLAB);
        entries.accept(MOSSY_MARBLE_WALL);
        entries.accept(COBBLED_MOSSY_MARBLE);
        entries.accept(COBBLED_MOSSY_MARBLE_STAIRS);
        entries.accept(COBBLED_MOSSY_MARBLE_SLAB);
        entries.accept(COBBLED_MOSSY_MARBLE_WALL);
        entries.accept(MOSSY_MARBLE_BRICKS);
        entries.accept(MOSSY_MARBLE_BRICKS_STAIRS);
        entries.accept(MOSSY_MARBLE_BRICKS_SLAB);
        entries.accept(MOSSY_MARBLE_BRICKS_WALL);
        entries.accept(MOSSY_MARBLE_TILES);
        entries.accept(MOSSY_MARBLE_TILES_STAIRS);
        entries.accept(MOSSY_MARBLE_TILES_SLAB);
        entries.accept(MOSSY_MARBLE_TILES_WALL);
        entries.accept(BLUESTONE);
        entries.accept(BLUESTONE_STAIRS);
        entries.accept(BLUESTONE_SLAB);
        entries.accept(BLUESTONE_WALL);
        entries.accept(COBBLED_BLUESTONE);
        entries.accept(COBBLED_BLUESTONE_STAIRS);
        entries.accept(COBBLED_BLUESTONE_SLAB);
        entries.accept(COBBLED_BLUESTONE_WALL);
        entries.accept(BLUESTONE_BRICKS);
        entries.accept(BLUESTONE_BRICKS_STAIRS);
        entries.accept(BLUESTONE_BRICKS_SLAB);
        entries.accept(BLUESTONE_BRICKS_WALL);
        entries.accept(BLUESTONE_TILES);
        entries.accept(BLUESTONE_TILES_STAIRS);
        entries.accept(BLUESTONE_TILES_SLAB);
        entries.accept(BLUESTONE_TILES_WALL);
        entries.accept(SILTSTONE);
        entries.accept(SILTSTONE_STAIRS);
        entries.accept(SILTSTONE_SLAB);
        entries.accept(SILTSTONE_WALL);
        entries.accept(COBBLED_SILTSTONE);
        entries.accept(COBBLED_SILTSTONE_STAIRS);
        entries.accept(COBBLED_SILTSTONE_SLAB);
        entries.accept(COBBLED_SILTSTONE_WALL);
        entries.accept(SILTSTONE_BRICKS);
        entries.accept(SILTSTONE_BRICKS_STAIRS);
        entries.accept(SILTSTONE_BRICKS_SLAB);
        entries.accept(SILTSTONE_BRICKS_WALL);
        entries.accept(SILTSTONE_TILES);
        entries.accept(SILTSTONE_TILES_STAIRS);
        entries.accept(SILTSTONE_TILES_SLAB);
        entries.accept(SILTSTONE_TILES_WALL);
        entries.accept(ENCHANTED_STONE);
        entries.accept(ENCHANTED_STONE_STAIRS);
        entries.accept(ENCHANTED_STONE_SLAB);
        entries.accept(ENCHANTED_STONE_WALL);
        entries.accept(COBBLED_ENCHANTED_STONE);
        entries.accept(COBBLED_ENCHANTED_STONE_STAIRS);
        entries.accept(COBBLED_ENCHANTED_STONE_SLAB);
        entries.accept(COBBLED_ENCHANTED_STONE_WALL);
        entries.accept(ENCHANTED_STONE_BRICKS);
        entries.accept(ENCHANTED_STONE_BRICKS_STAIRS);
        entries.accept(ENCHANTED_STONE_BRICKS_SLAB);
        entries.accept(ENCHANTED_STONE_BRICKS_WALL);
        entries.accept(ENCHANTED_STONE_TILES);
        entries.accept(ENCHANTED_STONE_TILES_STAIRS);
        entries.accept(ENCHANTED_STONE_TILES_SLAB);
        entries.accept(ENCHANTED_STONE_TILES_WALL);
        entries.accept(CHARRED_STONE);
        entries.accept(CHARRED_STONE_STAIRS);
        entries.accept(CHARRED_STONE_SLAB);
        entries.accept(CHARRED_STONE_WALL);
        entries.accept(COBBLED_CHARRED_STONE);
        entries.accept(COBBLED_CHARRED_STONE_STAIRS);
        entries.accept(COBBLED_CHARRED_STONE_SLAB);
        entries.accept(COBBLED_CHARRED_STONE_WALL);
        entries.accept(CHARRED_STONE_BRICKS);
        entries.accept(CHARRED_STONE_BRICKS_STAIRS);
        entries.accept(CHARRED_STONE_BRICKS_SLAB);
        entries.accept(CHARRED_STONE_BRICKS_WALL);
        entries.accept(CHARRED_STONE_TILES);
        entries.accept(CHARRED_STONE_TILES_STAIRS);
        entries.accept(CHARRED_STONE_TILES_SLAB);
        entries.accept(CHARRED_STONE_TILES_WALL);
        entries.accept(VOLCANIC_STONE);
        entries.accept(VOLCANIC_STONE_STAIRS);
        entries.accept(VOLCANIC_STONE_SLAB);
        entries.accept(VOLCANIC_STONE_WALL);
        entries.accept(COBBLED_VOLCANIC_STONE);
        entries.accept(COBBLED_VOLCANIC_STONE_STAIRS);
        entries.accept(COBBLED_VOLCANIC_STONE_SLAB);
        entries.accept(COBBLED_VOLCANIC_STONE_WALL);
        entries.accept(VOLCANIC_STONE_BRICKS);
        entries.accept(VOLCANIC_STONE_BRICKS_STAIRS);
        entries.accept(VOLCANIC_STONE_BRICKS_SLAB);
        entries.accept(VOLCANIC_STONE_BRICKS_WALL);
        entries.accept(VOLCANIC_STONE_TILES);
        entries.accept(VOLCANIC_STONE_TILES_STAIRS);
        entries.accept(VOLCANIC_STONE_TILES_SLAB);
        entries.accept(VOLCANIC_STONE_TILES_WALL);
    }

    /**
     * The default path for blocks that get an item. The factory wraps the block in a class_1747
     * with a new class_1792.class_1793, so each block's item gets its own settings object.
     */
    private static class_2248 register(String path, class_2248 block) {
        return register(path, block, registeredBlock -> new class_1747(registeredBlock, new class_1792.class_1793()));
    }

    /**
     * Starts from the source block through method_9630, then applies the given color, method_29292
     * and field_15972. The source decides only what the chain does not override, which is why
     * bricks and tiles (both seeded from field_10056 with the same color) come out the same.
     */
    private static class_2248 stoneBlock(class_2248 source, class_3620 color) {
        return new class_2248(class_4970.class_2251.method_9630(source)
                .method_31710(color)
                .method_29292()
                .method_50012(class_3619.field_15972));
    }

    /**
     * Builds a new instance on every call, with method_9632(0.5F) and the field_15971 value
     * instead of stone's field_15972. Its source, field_10503, is the one WEIRWOOD_LEAVES also
     * uses.
     */
    private static class_2248 tatchBlock() {
        return new class_2248(class_4970.class_2251.method_9630(class_2246.field_10503)
                .method_31710(class_3620.field_16010)
                .method_9632(0.5F)
                .method_50012(class_3619.field_15971));
    }

    /**
     * Each call makes a new FourStageCropBlock for the given kind. The settings match the chain
     * written out for FLAX_CROP, HOP_CROP and GRAPE_CROP.
     */
    private static class_2248 cropBlock(FourStageCropBlock.CropKind kind) {
        return new FourStageCropBlock(kind, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16004)
                .method_9634()
                .method_9640()
                .method_9618()
                .method_9626(class_2498.field_17580)
                .method_22488()
                .method_50012(class_3619.field_15971));
    }

    /**
     * Builds the same chain as cropBlock without method_9640, with the color supplied by the
     * caller and WildCropBlock as the class.
     */
    private static class_2248 wildCropBlock(class_3620 color) {
        return new WildCropBlock(class_4970.class_2251.method_9637()
                .method_31710(color)
                .method_9634()
                .method_9618()
                .method_9626(class_2498.field_17580)
                .method_22488()
                .method_50012(class_3619.field_15971));
    }

    /**
     * Gives StoneStairsBlock both base.method_9564() and settings seeded from base, so base must
     * already be constructed. With a null base it throws at method_9564() before anything is
     * registered. TATCH_STAIRS also goes through here, so the helper is not limited to the stone
     * kinds.
     */
    private static class_2248 stairsBlock(class_2248 base) {
        return new StoneStairsBlock(base.method_9564(), class_4970.class_2251.method_9630(base).method_50012(class_3619.field_15972));
    }

    /**
     * Uses only settings seeded from base plus field_15972, so a slab takes its other settings
     * from base. TATCH_SLAB therefore ends with field_15972 even though TATCH itself uses
     * field_15971.
     */
    private static class_2248 slabBlock(class_2248 base) {
        return new class_2482(class_4970.class_2251.method_9630(base).method_50012(class_3619.field_15972));
    }

    /**
     * Works like slabBlock but builds a class_2544. The stairs, slab and wall made from one base
     * therefore share every setting.
     */
    private static class_2248 wallBlock(class_2248 base) {
        return new class_2544(class_4970.class_2251.method_9630(base).method_50012(class_3619.field_15972));
    }

    /**
     * Builds one class_2960 from the fixed namespace agob and path and uses it for both
     * registries, so the item shares the block's id. The block goes in first, and only then is
     * itemFactory applied, so the factory receives the very instance just registered. The block is
     * returned so the static field holds that same instance.
     */
    private static class_2248 register(String path, class_2248 block, Function<class_2248, class_1792> itemFactory) {
        class_2960 id = class_2960.method_60655("agob", path);
        class_2378.method_10230((class_2378) class_7923.field_41175, id, block);
        class_2378.method_10230((class_2378) class_7923.field_41178, id, itemFactory.apply(block));
        return block;
    }

    /**
     * Uses the same agob id scheme as register but creates no item, so nothing in this file gives
     * these blocks an item form.
     */
    private static class_2248 registerBlockOnly(String path, class_2248 block) {
        class_2960 id = class_2960.method_60655("agob", path);
        class_2378.method_10230((class_2378) class_7923.field_41175, id, block);
        return block;
    }


    // Grass broken without shears has a 1 in 8 chance to drop flax seeds.
    private static void handleFlaxSeedGrassDrop(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // With world.field_9236 set, or with player.method_7337() true, nothing is dropped. The
        // rune-fragment handler starts with the same two checks.
        if (world.field_9236 || player.method_7337()) {
            return;
        }
        // isFlaxSeedSource decides which states count. A main-hand stack (method_6047) that
        // matches class_1802.field_8868 through method_31574 also cancels the drop. The state
        // checked is the one the event passes in, so the check still works after the block has
        // been removed.
        if (!isFlaxSeedSource(state) || player.method_6047().method_31574(class_1802.field_8868)) {
            return;
        }
        // method_43048(8) on the world's random gives one of the eight values 0 to 7, and only 0
        // passes. For example, 800 qualifying breaks give about 100 drops.
        if (world.field_9229.method_43048(8) != 0) {
            return;
        }
        // class_2248.method_9577 drops a new class_1799 built from GotItems.FLAX_SEEDS at pos.
        // This comes on top of whatever the broken block dropped by itself.
        class_2248.method_9577(world, pos, new class_1799(GotItems.FLAX_SEEDS));
    }


    // Diamond ores have a 10% chance to additionally drop a rune fragment.
    private static void handleDiamondOreRuneFragmentDrop(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        if (world.field_9236 || player.method_7337()) {
            return;
        }
        // Because || short-circuits, a state outside the class_3481.field_28989 tag returns
        // without drawing from the random at all. For a tagged state, method_43057() must come out
        // below 0.1F: a roll of 0.05F drops, and 0.1F or above does not. Adding blocks to that tag
        // extends the drop to them without changing this code.
        if (!state.method_26164(class_3481.field_28989) || world.field_9229.method_43057() >= 0.1F) {
            return;
        }
        // Uses the same drop call as the flax handler, with GotItems.RUNE_FRAGMENT at the broken
        // position.
        class_2248.method_9577(world, pos, new class_1799(GotItems.RUNE_FRAGMENT));
    }

    /**
     * Accepts any state of class_2246.field_10479 outright. For class_2246.field_10214 it also
     * requires the class_2320.field_10929 property to equal class_2756.field_12607, so only the
     * part with that value qualifies. The && makes sure method_11654 is never asked about
     * field_10929 on states of any other block.
     */
    private static boolean isFlaxSeedSource(class_2680 state) {
        if (state.method_27852(class_2246.field_10479)) {
            return true;
        }
        return state.method_27852(class_2246.field_10214) && state.method_11654(class_2320.field_10929) == class_2756.field_12607;
    }



    /**
     * Answers an attack on a TentCollisionBlock by tearing down the structure rather than just the
     * block that was hit. If either type check fails, the claim check is skipped and destruction
     * still goes ahead. A tent hit returns field_5812 unless tryBreakSettlementTent refuses.
     */
    private static class_1269 handleTentAttack(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        // The pattern binding gives tentBlock the block instance. Any other block returns
        // field_5811 without logging, leaving it to the next attack listener.
        if (!(world.method_8320(pos).method_26204() instanceof TentCollisionBlock tentBlock)) {
            return class_1269.field_5811;
        }
        // All logging, checks and destruction happen inside this branch. When world.field_9236 is
        // set, the handler skips straight to returning field_5812.
        if (!world.field_9236) {
            // Logs every tent hit at info level with the player name, position, hand and block,
            // tagged tent-break-debug. Two more info lines follow for the blocked or destroying
            // outcome.
            GotMod.LOGGER.info("[tent-break-debug] collision-hit player={} pos={} hand={} block={}",
                    player.method_5477().getString(),
                    pos.method_23854(),
                    hand,
                    world.method_8320(pos).method_26204());
            // The claim check runs only when player is a class_3222 and world a class_3218 at the
            // same time.
            if (player instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld) {
                // The origin is worked out from the hit position and its current state. The same
                // computation is repeated for the log line before destruction.
                class_2338 origin = tentBlock.getOriginForScreen(pos, world.method_8320(pos));
                // Any false result is logged with the constant reason claim_protection and ends
                // the handler with field_5814 before destroyStructure can run.
                if (!GotCastles.tryBreakSettlementTent(serverWorld, serverPlayer, origin)) {
                    GotMod.LOGGER.info("[tent-break-debug] collision-hit blocked origin={} reason=claim_protection", origin.method_23854());
                    return class_1269.field_5814;
                }
            }
            GotMod.LOGGER.info("[tent-break-debug] collision-hit destroying origin={}", tentBlock.getOriginForScreen(pos, world.method_8320(pos)).method_23854());
            // destroyStructure receives the hit position and its state, not the origin. Its flag
            // is true unless player.method_7337() is true, the same check the break handlers use
            // to skip their extra drops.
            tentBlock.destroyStructure(world, pos, world.method_8320(pos), !player.method_7337());
        }
        // Reached both after destruction and when world.field_9236 is set, so both sides report
        // the same value for a tent hit.
        return class_1269.field_5812;
    }

    /**
     * Turns an attack on a blacksmith table made with a hammer into a crafting hit. It declines
     * with field_5811 unless every precondition below holds, in order. Only then does
     * BlacksmithCrafting.handleHammerHit run, and its boolean chooses the result.
     */
    private static class_1269 handleBlacksmithTableAttack(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        // The instanceof on the world type takes the place of a field_9236 check, so only a
        // class_3218 world reaches the crafting code.
        if (!(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5811;
        }
        // A player that is not a class_3222 declines here, even in a class_3218 world.
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        // The state is read once and used both for the instanceof check and as the argument to
        // findPair.
        class_2680 state = world.method_8320(pos);
        // The block check comes first in the ||, so isHammer is consulted only when the block is a
        // BlacksmithTableBlock.
        if (!(state.method_26204() instanceof BlacksmithTableBlock) || !BlacksmithHammerRules.isHammer(serverPlayer.method_6047())) {
            return class_1269.field_5811;
        }
        // findPair may return null, which here simply declines. What counts as a pair is decided
        // in BlacksmithWorkbenchAccess.
        BlacksmithWorkbenchAccess.WorkbenchPair pair = BlacksmithWorkbenchAccess.findPair(world, pos, state);
        if (pair == null) {
            return class_1269.field_5811;
        }
        // A true result from handleHammerHit returns field_5812. A false one falls through to
        // field_5811, the same value as every earlier decline, so later listeners cannot tell a
        // failed hit from an attack on some other block.
        if (BlacksmithCrafting.handleHammerHit(serverPlayer, serverWorld, pair)) {
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
