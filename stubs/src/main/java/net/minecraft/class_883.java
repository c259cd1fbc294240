// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): DonkeyEntityRenderer, the
// renderer of donkeys and mules, scaled, with the model of the given layer. A plain host class
// written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_883<T extends class_1492> extends class_927<T, class_583<T>> {
    private static final class_2960 DONKEY_TEXTURE = class_2960.method_60656("textures/entity/horse/donkey.png");
    private final float scale;

    public class_883(class_5617.class_5618 context, float scale, class_5601 layer) {
        super(context, partModel(context.method_32167(layer)), 0.75F);
        this.scale = scale;
    }

    /** A model drawn from the one root part of its layer. */
    static <E extends class_1308> class_583<E> partModel(class_630 root) {
        return new class_5597<E>() {
            @Override
            public class_630 method_32008() { return root; }

            @Override
            public void method_2819(E entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) { }
        };
    }

    @Override
    protected void method_4042(T entity, class_4587 matrices, float amount) {  // scale
        matrices.method_22905(this.scale, this.scale, this.scale);
    }

    @Override
    public class_2960 method_3931(T entity) { return this.method_3894(entity); }  // getTexture

    /**
     * Always the donkey texture; the game gives mules their own texture.
     */
    public class_2960 method_3894(T entity) { return DONKEY_TEXTURE; }  // getTexture
}
