/*
 * Registers the mod's block entity types into class_7923.field_41181 when the class initializes.
 * Each type goes under an "agob" id and is bound to a constructor reference plus the blocks that
 * may carry it. Every builder reads GotBlocks fields, which triggers GotBlocks initialization if
 * it has not run yet, so those blocks must exist before these types are built. The initialize()
 * body is empty, and calling it only forces this class to load.
 */
package trep.got.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import trep.got.block.entity.AgingBarrelBlockEntity;
import trep.got.block.entity.BlacksmithFurnaceBlockEntity;
import trep.got.block.entity.BlacksmithTableBlockEntity;
import trep.got.block.entity.BrewerBlockEntity;
import trep.got.block.entity.CupBlockEntity;
import trep.got.block.entity.DragonCradleBlockEntity;
import trep.got.block.entity.DragonEggBlockEntity;
import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.block.entity.MarketDisplayBlockEntity;
import trep.got.block.entity.TentCollisionBlockEntity;

public final class GotBlockEntities {
    /**
     * Single-block pattern shared by most fields: a constructor reference and one block go to the
     * builder, build() creates the type, and method_10230 registers it under the given path.
     */
    public static final class_2591<BrewerBlockEntity> BREWER = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "brewer"),
            class_2591.class_2592.method_20528(BrewerBlockEntity::new, GotBlocks.BREWER).build()
    );
    public static final class_2591<AgingBarrelBlockEntity> AGING_BARREL = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "aging_barrel"),
            class_2591.class_2592.method_20528(AgingBarrelBlockEntity::new, GotBlocks.AGING_BARREL).build()
    );
    public static final class_2591<BlacksmithTableBlockEntity> BLACKSMITH_TABLE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "blacksmith_table"),
            class_2591.class_2592.method_20528(BlacksmithTableBlockEntity::new, GotBlocks.BLACKSMITH_TABLE).build()
    );
    public static final class_2591<BlacksmithFurnaceBlockEntity> BLACKSMITH_FURNACE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "blacksmith_furnace"),
            class_2591.class_2592.method_20528(BlacksmithFurnaceBlockEntity::new, GotBlocks.BLACKSMITH_FURNACE).build()
    );
    public static final class_2591<TentCollisionBlockEntity> TENT_COLLISION = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "tent_collision"),
            class_2591.class_2592.method_20528(TentCollisionBlockEntity::new, GotBlocks.TENT_COLLISION).build()
    );
    /**
     * One CUP type serves both the plain and the silver cup blocks, so both blocks share one id
     * and one entity class.
     */
    public static final class_2591<CupBlockEntity> CUP = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "cup"),
            class_2591.class_2592.method_20528(CupBlockEntity::new, GotBlocks.CUP_BLOCK, GotBlocks.SILVER_CUP_BLOCK).build()
    );
    /**
     * Same single-block pattern, tied only to GotBlocks.DRAGON_EGG.
     */
    public static final class_2591<DragonEggBlockEntity> DRAGON_EGG = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "dragon_egg"),
            class_2591.class_2592.method_20528(DragonEggBlockEntity::new, GotBlocks.DRAGON_EGG).build()
    );
    public static final class_2591<DragonCradleBlockEntity> DRAGON_CRADLE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "dragon_cradle"),
            class_2591.class_2592.method_20528(DragonCradleBlockEntity::new, GotBlocks.DRAGON_CRADLE).build()
    );
    /**
     * Shared by the plain and the reinforced market display blocks.
     */
    public static final class_2591<MarketDisplayBlockEntity> MARKET_DISPLAY = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "market_display"),
            class_2591.class_2592.method_20528(
                    MarketDisplayBlockEntity::new,
                    GotBlocks.MARKET_DISPLAY,
                    GotBlocks.MARKET_DISPLAY_REINFORCED
            ).build()
    );
    /**
     * One type covers four blocks: the plate, cutting board, pot and pan all create a
     * KitchenwareBlockEntity.
     */
    public static final class_2591<KitchenwareBlockEntity> KITCHENWARE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("agob", "kitchenware"),
            class_2591.class_2592.method_20528(
                    KitchenwareBlockEntity::new,
                    GotBlocks.PLATE,
                    GotBlocks.CUTTING_BOARD,
                    GotBlocks.POT,
                    GotBlocks.PAN
            ).build()
    );

    /**
     * No instances are made; only the static fields matter.
     */
    private GotBlockEntities() {
    }

    /**
     * Calling this forces class initialization, which runs all ten registrations above once per
     * class load.
     */
    public static void initialize() {
    }
}
