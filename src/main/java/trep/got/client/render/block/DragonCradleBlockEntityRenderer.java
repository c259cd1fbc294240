/*
 * Draws a dragon cradle's extra visuals on top of its block model: a campfire block when the
 * cradle's ACTIVATED property is set, and the stored egg item near the top of the block when the
 * entity holds one. The two checks are independent. An activated cradle with an egg shows both,
 * and an inactive empty cradle draws nothing.
 */
package trep.got.client.render.block;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3922;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import trep.got.block.DragonCradleBlock;
import trep.got.block.entity.DragonCradleBlockEntity;

@Environment(EnvType.CLIENT)
public final class DragonCradleBlockEntityRenderer implements class_827<DragonCradleBlockEntity> {
    private final class_776 blockRenderManager;
    private final class_918 itemRenderer;

    public DragonCradleBlockEntityRenderer(class_5614.class_5615 context) {
        this.blockRenderManager = context.method_32141();
        this.itemRenderer = context.method_43335();
    }

    @Override
    public void method_3569(DragonCradleBlockEntity blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        if (blockEntity.method_11010().method_11654(DragonCradleBlock.ACTIVATED)) {
            renderCampfire(blockEntity, matrices, vertexConsumers, light);
        }
        if (blockEntity.hasEgg()) {
            renderFixed(blockEntity.getEggStack(), 0.5F, 0.93F, 0.5F, 0.62F, blockEntity, matrices, vertexConsumers, light);
        }
    }

    private void renderCampfire(DragonCradleBlockEntity blockEntity, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The campfire starts from the default campfire state, with one boolean property set to
        // true and the cradle's FACING value copied in so it turns with the cradle. It is drawn at
        // the block origin with no translation, so it fills the cradle's own block space.
        class_2680 campfire = class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17352, true)
                .method_11657(class_3922.field_17564, blockEntity.method_11010().method_11654(DragonCradleBlock.FACING));

        matrices.method_22903();
        blockRenderManager.method_3353(campfire, matrices, vertexConsumers, light, class_4608.field_21444);
        matrices.method_22909();
    }

    /**
     * Draws an item centred at the given block-local point with uniform scale and no rotation, so
     * it looks the same whatever the cradle's facing. The egg uses (0.5, 0.93, 0.5) at 0.62, which
     * puts it at the horizontal centre near the block's top.
     */
    private void renderFixed(class_1799 stack, float x, float y, float z, float scale, DragonCradleBlockEntity blockEntity, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_46416(x, y, z);
        matrices.method_22905(scale, scale, scale);
        itemRenderer.method_23178(stack, class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, blockEntity.method_10997(), 0);
        matrices.method_22909();
    }
}
