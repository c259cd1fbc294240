/*
 * Draws a two-horse cart, plus a tether line to each horse hitched in slot 0 or 1. Each frame
 * blends the cart's previous and current angles by tickDelta and sets the model's wheel angle from
 * the entity before drawing the model. It restores the matrices and only then draws the tethers,
 * in the untransformed space the method was given. initialize registers the model layer and must
 * run before any renderer is constructed.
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

import trep.got.entity.TwoHorseCartEntity;

@Environment(EnvType.CLIENT)
public final class TwoHorseCartEntityRenderer extends class_897<TwoHorseCartEntity> {
    private static final class_5601 MODEL_LAYER = new class_5601(
        class_2960.method_60655("agob", "cart_2horse"),
        "main"
    );
    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/entity/cart/wooden_cart.png");

    private final TwoHorseCartEntityModel model;

    public TwoHorseCartEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.model = new TwoHorseCartEntityModel(context.method_32167(MODEL_LAYER));
        // Inherited field_4673 is 1.3 for carts, against zero for tents.
        this.field_4673 = 1.3f;
    }

    public static void initialize() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, TwoHorseCartEntityModel::getTexturedModelData);
    }

    @Override
    public void method_3936(TwoHorseCartEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22904(0.0, 1.5, 0.0);
        // method_17821 blends field_5982 toward method_36454 by tickDelta, and the result is
        // subtracted from 180 as in the tent renderer.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(
            180.0f - class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454())
        ));
        // This second turn uses another axis constant and blends field_6004 toward method_36455.
        // Because it comes after the first turn, it acts in the already turned frame.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(
            class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455())
        ));
        // Mirroring Y and Z after both turns flips only the model geometry, not the turns.
        matrices.method_22905(1.0f, -1.0f, -1.0f);

        // One model instance serves every cart this renderer draws, so the wheel angle is set
        // again from each entity before its own draw.
        this.model.setWheelRotation(entity.getWheelRotation(tickDelta));
        class_4588 consumer = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
        this.model.method_2828(matrices, consumer, light, class_4608.field_21444, -1);
        // Restoring here is what lets the tethers below use positions relative to the cart rather
        // than to the turned and mirrored model space.
        matrices.method_22909();

        // Each slot is tried on its own; an empty slot draws nothing and leaves the other slot
        // unaffected.
        renderDrawbarTether(entity, 0, tickDelta, matrices, vertexConsumers);
        renderDrawbarTether(entity, 1, tickDelta, matrices, vertexConsumers);
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /**
     * Draws one tether from the cart's hitch point for a slot to the horse in that slot. Both ends
     * are made relative to the cart's tick-blended position, matching the space render was called
     * in.
     */
    private void renderDrawbarTether(TwoHorseCartEntity cart, int slot, float tickDelta, class_4587 matrices, class_4597 vertexConsumers) {
        class_1496 horse = cart.getAttachedHorseForRendering(slot);
        if (horse == null) {
            return;
        }

        // The cart position is blended from field_6014, field_6036 and field_5969 toward its
        // current coordinates, so the line ends follow the drawn cart between ticks.
        double cartX = class_3532.method_16436(tickDelta, cart.field_6014, cart.method_23317());
        double cartY = class_3532.method_16436(tickDelta, cart.field_6036, cart.method_23318());
        double cartZ = class_3532.method_16436(tickDelta, cart.field_5969, cart.method_23321());
        // getHorseHitchPos takes tickDelta itself and is offset by the same blended cart position
        // as the horse end.
        class_243 hitchPos = cart.getHorseHitchPos(slot, tickDelta);

        // The far end sits 0.7 of the horse's method_17682 above its blended Y. For example, a
        // value of 1.6 puts it 1.12 above the horse.
        VehicleTetherRenderer.render(
            matrices,
            vertexConsumers,
            hitchPos.field_1352 - cartX,
            hitchPos.field_1351 - cartY,
            hitchPos.field_1350 - cartZ,
            class_3532.method_16436(tickDelta, horse.field_6014, horse.method_23317()) - cartX,
            class_3532.method_16436(tickDelta, horse.field_6036, horse.method_23318()) + horse.method_17682() * 0.7 - cartY,
            class_3532.method_16436(tickDelta, horse.field_5969, horse.method_23321()) - cartZ
        );
    }

    @Override
    public class_2960 method_3931(TwoHorseCartEntity entity) {
        return TEXTURE;
    }
}
