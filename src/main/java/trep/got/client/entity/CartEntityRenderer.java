/*
 * Draws a cart entity on the client. initialize registers the model layer, and it must run before
 * the constructor, which bakes CartEntityModel from that layer. Each frame, method_3936 pushes a
 * transform that lifts, rotates and flips space into model orientation, sets the wheel angle, and
 * draws the model. It then pops that transform and draws a tether from the drawbar hitch to any
 * attached horse, in unrotated coordinates relative to the cart, before handing over to the base
 * renderer.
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
import net.minecraft.class_7833;
import net.minecraft.class_897;

import trep.got.entity.CartEntity;

@Environment(EnvType.CLIENT)
public final class CartEntityRenderer extends class_897<CartEntity> {
    /**
     * The same layer id ("agob:cart", layer "main") is used both to register the model builder and
     * to look it up in the constructor.
     */
    private static final class_5601 MODEL_LAYER = new class_5601(
            class_2960.method_60655("agob", "cart"),
            "main"
    );
    private static final class_2960 TEXTURE = class_2960.method_60655(
            "agob",
            "textures/entity/cart/wooden_cart.png"
    );

    private final CartEntityModel model;

    public CartEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.model = new CartEntityModel(context.method_32167(MODEL_LAYER));
        // This sets the entity's shadow radius, in blocks.
        this.field_4673 = 1.2f;
    }

    public static void initialize() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, CartEntityModel::getTexturedModelData);
    }

    @Override
    public void method_3936(
            CartEntity entity,
            float yaw,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light
    ) {
        matrices.method_22903();
        matrices.method_22904(0.0D, 1.5D, 0.0D);
        // The yaw is interpolated as an angle, so a change from 350 to 10 degrees passes through 0
        // instead of sweeping back. For a yaw of 90, the cart is turned 90 degrees about the
        // vertical axis.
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

        // This must come before the draw call, because the shared model keeps whatever angle the
        // previously drawn cart left in it.
        this.model.setWheelRotation(entity.getWheelRotation(tickDelta));
        class_4588 consumer = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
        // A colour of -1 has every ARGB bit set, meaning opaque white, so the texture is drawn
        // untinted.
        this.model.method_2828(matrices, consumer, light, class_4608.field_21444, -1);
        // The transform is popped before the tether, so the tether ignores the cart's rotation and
        // flip and uses plain offsets from the cart's position.
        matrices.method_22909();

        this.renderDrawbarTether(entity, tickDelta, matrices, vertexConsumers);
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void renderDrawbarTether(
            CartEntity cart,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers
    ) {
        // When no horse is attached, this returns null and no tether is drawn.
        class_1496 horse = cart.getAttachedHorseForRendering();
        if (horse == null) {
            return;
        }

        // Positions are interpolated between the last tick and the current one, then stored
        // relative to the cart, because the matrix origin is at the cart's rendered position. The
        // horse end is raised by 0.7 of the horse's height; for a height of 1.6 that is 1.12
        // blocks above its feet.
        double cartX = class_3532.method_16436(tickDelta, cart.field_6014, cart.method_23317());
        double cartY = class_3532.method_16436(tickDelta, cart.field_6036, cart.method_23318());
        double cartZ = class_3532.method_16436(tickDelta, cart.field_5969, cart.method_23321());
        class_243 hitchPos = cart.getDrawbarHitchPos(tickDelta);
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
    public class_2960 method_3931(CartEntity entity) {
        return TEXTURE;
    }
}
