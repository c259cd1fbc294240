/*
 * Shows the ingredients held by a kitchenware block entity as small flat items on the block. Pots
 * and pans lay out up to four display stacks on a two-by-two grid. Any other kitchenware block
 * shows only its first stack, at the centre. The height and size of the items depend on the block,
 * and every item is placed in a frame rotated by the block's facing, so the layout turns with the
 * block.
 */
package trep.got.client.render.block;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import trep.got.block.KitchenwareBlock;
import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.registry.GotBlocks;

@Environment(EnvType.CLIENT)
public final class KitchenwareBlockEntityRenderer implements class_827<KitchenwareBlockEntity> {
    /**
     * Slot positions are block-local X and Z before rotation; renderIngredient turns them about
     * the block centre by the facing.
     */
    private static final float[][] SINGLE_SLOT = {{0.50F, 0.50F}};
    private static final float[][] FOUR_SLOTS = {{0.39F, 0.39F}, {0.61F, 0.39F}, {0.39F, 0.61F}, {0.61F, 0.61F}};

    private final class_918 itemRenderer;

    public KitchenwareBlockEntityRenderer(class_5614.class_5615 context) {
        this.itemRenderer = context.method_43335();
    }

    @Override
    public void method_3569(KitchenwareBlockEntity blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        List<class_1799> stacks = blockEntity.getDisplayStacks();
        // An empty list also matches here, so a block with no stacks returns before any
        // block-state lookups.
        if (stacks.stream().allMatch(class_1799::method_7960)) {
            return;
        }

        class_2680 state = blockEntity.method_11010();
        // Blocks without a FACING property fall back to a fixed direction, so the layout still
        // gets a rotation.
        class_2350 facing = state.method_28498(KitchenwareBlock.FACING)
                ? state.method_11654(KitchenwareBlock.FACING)
                : class_2350.field_11043;
        float[][] slots = state.method_27852(GotBlocks.POT) || state.method_27852(GotBlocks.PAN) ? FOUR_SLOTS : SINGLE_SLOT;
        float height = renderHeight(state);
        float scale = renderScale(state);

        // Bounded by the shorter of the stack list and the slot table, so a single-slot block
        // never draws past its first stack.
        for (int i = 0; i < stacks.size() && i < slots.length; i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) {
                continue;
            }
            renderIngredient(stack, matrices, vertexConsumers, light, facing, slots[i][0], slots[i][1], height, scale, blockEntity, i);
        }
    }

    private void renderIngredient(class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light, class_2350 facing, float localX, float localZ, float height, float scale, KitchenwareBlockEntity blockEntity, int index) {
        matrices.method_22903();
        // Order matters: move to the block centre at the chosen height, rotate by the facing's
        // horizontal angle, then offset to the slot relative to the centre, so the grid turns
        // about the centre. Each index also rises 0.0125, which puts later items slightly above
        // earlier ones.
        matrices.method_46416(0.5F, height, 0.5F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));
        matrices.method_46416(localX - 0.5F, (float) index * 0.0125F, localZ - 0.5F);
        // Alternating tilt plus 3 degrees per index: index 0 gets -8, 1 gets 11, 2 gets -2, and 3
        // gets 17.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(((index % 2 == 0) ? -8.0F : 8.0F) + (float) index * 3.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
        matrices.method_22905(scale, scale, scale);
        // The slot index is passed as the last render argument, so each slot gets a different
        // value.
        itemRenderer.method_23178(stack, class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, blockEntity.method_10997(), index);
        matrices.method_22909();
    }

    /**
     * Pot 0.38, pan 0.18, plate 0.16, and any other block 0.13.
     */
    private static float renderHeight(class_2680 state) {
        if (state.method_27852(GotBlocks.POT)) {
            return 0.38F;
        }
        if (state.method_27852(GotBlocks.PAN)) {
            return 0.18F;
        }
        return state.method_27852(GotBlocks.PLATE) ? 0.16F : 0.13F;
    }

    /**
     * Pot 0.24, pan 0.28, and anything else 0.36, so the pot shows the smallest items at the
     * greatest height.
     */
    private static float renderScale(class_2680 state) {
        if (state.method_27852(GotBlocks.POT)) {
            return 0.24F;
        }
        return state.method_27852(GotBlocks.PAN) ? 0.28F : 0.36F;
    }
}
