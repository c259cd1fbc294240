/*
 * Draws a market display block's rendered display stack as a single item above the block, turned
 * to match the block's facing. Nothing is drawn while that stack is empty.
 */
package trep.got.client.render.block;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import trep.got.block.MarketDisplayBlock;
import trep.got.block.entity.MarketDisplayBlockEntity;

@Environment(EnvType.CLIENT)
public final class MarketDisplayBlockEntityRenderer implements class_827<MarketDisplayBlockEntity> {
    private final class_918 itemRenderer;

    public MarketDisplayBlockEntityRenderer(class_5614.class_5615 context) {
        this.itemRenderer = context.method_43335();
    }

    @Override
    public void method_3569(MarketDisplayBlockEntity blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        if (blockEntity.getRenderedDisplayStack().method_7960()) {
            return;
        }

        class_2350 facing = blockEntity.method_11010().method_11654(MarketDisplayBlock.FACING);
        matrices.method_22903();
        // Centred over the block at 1.08, just above its top face. The item is then turned by the
        // facing's horizontal angle, tipped 5 degrees about X and shrunk to 0.55 before rendering.
        matrices.method_46416(0.5F, 1.08F, 0.5F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(5.0F));
        matrices.method_22905(0.55F, 0.55F, 0.55F);
        itemRenderer.method_23178(blockEntity.getRenderedDisplayStack(), class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, blockEntity.method_10997(), 0);
        matrices.method_22909();
    }
}
