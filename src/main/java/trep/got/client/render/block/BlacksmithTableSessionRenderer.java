/*
 * Draws the stacks reserved by an in-progress blacksmith craft session as small piles on the table
 * top. Each frame the renderer finds the table's workbench pair and asks the crafting code for
 * that pair's session. It stops early if the world is missing, the entity is removed, or there is
 * no pair or session. When the session is complete it flags the pair's furnace origin as finished
 * in the smithing HUD. That flag then stops drawing for the same origin on later frames, and each
 * drawn stack is turned to the table's facing.
 */
package trep.got.client.render.block;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import trep.got.blacksmith.BlacksmithCraftSession;
import trep.got.blacksmith.BlacksmithCrafting;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.block.AbstractMultiBlockMachineBlock;
import trep.got.block.entity.BlacksmithTableBlockEntity;
import trep.got.client.blacksmith.BlacksmithSmithingHud;

@Environment(EnvType.CLIENT)
public final class BlacksmithTableSessionRenderer implements class_827<BlacksmithTableBlockEntity> {
    /**
     * Table-top X and Z positions, one per reserved stack index; the loop also stops at this
     * array's length, so only the first four reserved stacks can appear.
     */
    private static final float[][] ITEM_SLOTS = {{0.35F, 0.32F}, {0.72F, 0.36F}, {0.40F, 0.68F}, {0.74F, 0.72F}};

    private final class_918 itemRenderer;

    public BlacksmithTableSessionRenderer(class_5614.class_5615 context) {
        this.itemRenderer = context.method_43335();
    }

    @Override
    public void method_3569(BlacksmithTableBlockEntity blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        // The world is needed later for the pair search, the session lookup and item rendering, so
        // a removed entity or one without a world draws nothing.
        if (blockEntity.method_10997() == null || blockEntity.method_11015()) {
            return;
        }
        BlacksmithWorkbenchAccess.WorkbenchPair pair = BlacksmithWorkbenchAccess.findPair(blockEntity.method_10997(), blockEntity.method_11016(), blockEntity.method_11010());
        if (pair == null) {
            return;
        }
        BlacksmithCraftSession session = BlacksmithCrafting.getSession(blockEntity.method_10997(), pair);
        if (session == null) {
            return;
        }
        if (session.isComplete()) {
            BlacksmithSmithingHud.markFinished(pair.furnaceOrigin(), "client_complete_renderer");
            return;
        }
        // While the HUD reports this furnace origin as finished, nothing is drawn, even for a
        // session that is not yet complete.
        if (BlacksmithSmithingHud.isFinished(pair.furnaceOrigin())) {
            return;
        }

        class_2350 facing = blockEntity.method_11010().method_11654(AbstractMultiBlockMachineBlock.FACING);
        for (int i = 0; i < Math.min(session.reservedStacks().size(), ITEM_SLOTS.length); i++) {
            class_1799 stack = session.reservedStacks().get(i);
            // Empty slots are skipped but keep their index, so each stack stays at the position
            // tied to its slot.
            if (stack.method_7960()) {
                continue;
            }
            renderPile(stack, matrices, vertexConsumers, light, facing, ITEM_SLOTS[i][0], ITEM_SLOTS[i][1], blockEntity);
        }
    }

    private void renderPile(class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light, class_2350 facing, float localX, float localZ, BlacksmithTableBlockEntity blockEntity) {
        // Larger stacks are drawn as a small offset pile of up to four copies.
        int copies = stack.method_7947() <= 1 ? 1 : Math.min(4, 1 + stack.method_7947() / 2);
        // Copies follow 1 + count / 2, capped at four: a count of 1 gives 1, 2 gives 2, 5 gives 3,
        // and 6 or more gives 4.
        for (int i = 0; i < copies; i++) {
            matrices.method_22903();
            // Copy i sits on a two-column grid with a 0.04 step, so copies 0 to 3 land at (0,0),
            // (0.04,0), (0,0.04) and (0.04,0.04). Each copy is also lifted 0.02 above the 0.64
            // base and turned a further 8 degrees.
            float offsetX = ((i % 2) * 0.04F);
            float offsetZ = ((i / 2) * 0.04F);
            matrices.method_46416(localX + offsetX, 0.64F + i * 0.02F, localZ + offsetZ);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationFor(facing) + i * 8.0F));
            // The quarter turn about X lays the item flat on the surface before it is scaled to
            // 0.38.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
            float scale = 0.38F;
            matrices.method_22905(scale, scale, scale);
            itemRenderer.method_23178(stack, class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, blockEntity.method_10997(), 0);
            matrices.method_22909();
        }
    }

    /**
     * Gives a yaw of -90, 90 or 180 degrees for the three listed directions and 0 for every other
     * value, including vertical ones.
     */
    private static float rotationFor(class_2350 facing) {
        return switch (facing) {
            case field_11034 -> -90.0F;
            case field_11039 -> 90.0F;
            case field_11035 -> 180.0F;
            default -> 0.0F;
        };
    }
}
