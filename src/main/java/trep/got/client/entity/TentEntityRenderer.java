/*
 * Draws a tent entity from a model layer in the agob namespace, with one fixed block texture.
 * initialize must run before any renderer is built, because the constructor looks up MODEL_LAYER
 * from the context. Each draw sets up transforms from the entity's facing and has the model render
 * its cloth. It then undoes those transforms and hands off to the superclass.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5601;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import trep.got.entity.TentEntity;

@Environment(EnvType.CLIENT)
public final class TentEntityRenderer extends class_897<TentEntity> {
    private static final class_5601 MODEL_LAYER = new class_5601(class_2960.method_60655("agob", "tent"), "main");
    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/block/tent.png");

    private final TentEntityModel model;

    public TentEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.model = new TentEntityModel(context.method_32167(MODEL_LAYER));
        // Inherited field_4673 is fixed at zero for every tent, while the cart renderer sets 1.3.
        this.field_4673 = 0.0f;
    }

    public static void initialize() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, TentEntityModel::getTexturedModelData);
    }

    @Override
    public void method_3936(TentEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // method_22903 here and method_22909 after the cloth is drawn bracket the tent transforms,
        // so the superclass call at the end receives the matrices as they were passed in.
        matrices.method_22903();
        matrices.method_22904(0.0, 1.5, 0.0);
        // The turn is 180 minus method_10144 of the entity's method_58149 value, so 90 gives a
        // 90-degree turn and 0 gives 180. The value is read directly, with no tickDelta blending
        // as the cart does.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entity.method_58149().method_10144()));
        // This -1 shift on X and Z comes after the turn, so it moves along the tent's turned axes
        // rather than the world axes.
        matrices.method_22904(-1.0, 0.0, -1.0);
        // Scaling Y and Z by -1 comes last, so it mirrors the model geometry without affecting the
        // shifts made before it.
        matrices.method_22905(1.0f, -1.0f, -1.0f);

        class_4588 consumer = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
        // The model is given the entity itself, a fixed overlay constant and color -1.
        this.model.renderCloth(entity, matrices, consumer, light, class_4608.field_21444, -1);
        matrices.method_22909();

        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(TentEntity entity) {
        return TEXTURE;
    }
}
