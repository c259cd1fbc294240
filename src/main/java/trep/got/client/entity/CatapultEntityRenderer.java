/*
 * Draws a catapult entity on the client. The flow mirrors the cart renderer, with two additions:
 * the beam pitch is set before drawing, and a scaled block is placed on the beam when the entity
 * asks for it. Tethers are drawn for two horse slots, 0 and 1. initialize must register the layer
 * before the constructor bakes the model. The constructor also takes the block renderer used for
 * the munition.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_1496;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5601;
import net.minecraft.class_5617;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import trep.got.entity.CatapultEntity;

@Environment(EnvType.CLIENT)
public final class CatapultEntityRenderer extends class_897<CatapultEntity> {
    private static final class_5601 MODEL_LAYER = new class_5601(
            class_2960.method_60655("agob", "catapult"),
            "main"
    );
    /**
     * This points to the same texture file as the cart renderer, so both models read one texture.
     */
    private static final class_2960 TEXTURE = class_2960.method_60655(
            "agob",
            "textures/entity/cart/wooden_cart.png"
    );

    private final CatapultEntityModel model;
    private final class_776 blockRenderManager;

    public CatapultEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.model = new CatapultEntityModel(context.method_32167(MODEL_LAYER));
        this.blockRenderManager = context.method_43337();
        // This sets the entity's shadow radius, in blocks.
        this.field_4673 = 1.3f;
    }

    public static void initialize() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, CatapultEntityModel::getTexturedModelData);
    }

    @Override
    public void method_3936(
            CatapultEntity entity,
            float yaw,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light
    ) {
        matrices.method_22903();
        matrices.method_22904(0.0D, 1.5D, 0.0D);
        // The yaw is interpolated as an angle, so a change from 350 to 10 degrees passes through
        // 0. Subtracting it from 180 turns the model to face the entity's heading.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - class_3532.method_17821(
                tickDelta,
                entity.field_5982,
                entity.method_36454()
        )));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(
                tickDelta,
                entity.field_6004,
                entity.method_36455()
        )));
        // The y and z axes are negated to match model space, where y grows downward. Together with
        // the 1.5-block lift, this puts model y 24 at the entity's feet.
        matrices.method_22905(1.0f, -1.0f, -1.0f);

        // Both setters must run before method_2828 and before renderLoadedMunition, since the
        // shared model keeps the last catapult's angles.
        this.model.setBeamPitch(entity.getBeamModelPitchRadians(tickDelta));
        this.model.setWheelRotation(entity.getWheelRotation(tickDelta));
        class_4588 consumer = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
        this.model.method_2828(matrices, consumer, light, class_4608.field_21444, -1);

        // The block is drawn while the entity transform is still pushed, so it inherits the
        // catapult's rotation and flip.
        if (entity.shouldRenderMunitionOnBeam()) {
            this.renderLoadedMunition(entity, matrices, vertexConsumers, light);
        }
        matrices.method_22909();

        // Each slot is handled separately, and a slot with no attached horse draws nothing.
        this.renderDrawbarTether(entity, 0, tickDelta, matrices, vertexConsumers);
        this.renderDrawbarTether(entity, 1, tickDelta, matrices, vertexConsumers);
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void renderLoadedMunition(
            CatapultEntity entity,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light
    ) {
        matrices.method_22903();
        // After this call, the origin sits at the beam_surface pivot, which is (16, 17, -21) model
        // units (1, 1.0625, -1.3125 blocks) inside the beam.
        this.model.applyBeamSurfaceTransform(matrices);
        // Adding (-1, -1.375, 2.5) blocks moves the origin to (0, -5, 19) units. After the 0.375
        // scale (6 units per block) and the -0.5 centring, the unit block spans x -3..3, y -8..-2,
        // z 16..22. That rests on the plate whose top is at y -2.
        matrices.method_22904(-1.0D, -1.375D, 2.5D);
        matrices.method_22905(0.375f, 0.375f, 0.375f);
        matrices.method_22904(-0.5D, -0.5D, -0.5D);
        // The block's default state is drawn with the default overlay, at the entity's light
        // level.
        this.blockRenderManager.method_3353(
                entity.getMunitionBlock().method_9564(),
                matrices,
                vertexConsumers,
                light,
                class_4608.field_21444
        );
        matrices.method_22909();
    }

    private void renderDrawbarTether(
            CatapultEntity catapult,
            int slot,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers
    ) {
        class_1496 horse = catapult.getAttachedHorseForRendering(slot);
        if (horse == null) {
            return;
        }

        // Positions are interpolated between the last tick and the current one, then taken
        // relative to the catapult, because the matrix origin is at its rendered position. The
        // hitch comes from the entity for the given slot, and the horse end is raised by 0.7 of
        // the horse's height.
        double cartX = class_3532.method_16436(tickDelta, catapult.field_6014, catapult.method_23317());
        double cartY = class_3532.method_16436(tickDelta, catapult.field_6036, catapult.method_23318());
        double cartZ = class_3532.method_16436(tickDelta, catapult.field_5969, catapult.method_23321());
        class_243 hitchPos = catapult.getHorseHitchPos(slot, tickDelta);
        VehicleTetherRenderer.render(
                matrices,
                vertexConsumers,
                hitchPos.field_1352 - cartX,
                hitchPos.field_1351 - cartY,
                hitchPos.field_1350 - cartZ,
                class_3532.method_16436(tickDelta, horse.field_6014, horse.method_23317()) - cartX,
                class_3532.method_16436(tickDelta, horse.field_6036, horse.method_23318()) + horse.method_17682() * 0.7D - cartY,
                class_3532.method_16436(tickDelta, horse.field_5969, horse.method_23321()) - cartZ
        );
    }

    @Override
    public class_2960 method_3931(CatapultEntity entity) {
        return TEXTURE;
    }
}
