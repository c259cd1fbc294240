// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): PlayerEntityModel, a biped
// model with the player's outer layer parts. A plain host class written from the mod's calls.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484;  // leftSleeve
    public final class_630 field_3486;  // rightSleeve
    public final class_630 field_3482;  // leftPants
    public final class_630 field_3479;  // rightPants
    public final class_630 field_3483;  // jacket
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root, class_1921::method_23580);
        this.thinArms = thinArms;
        // Only the five outer-layer parts are looked up here; the game's model also fetches the
        // ear and cloak children, so a root without them passes in this stub but throws in the
        // game.
        this.field_3484 = root.method_32086("left_sleeve");
        this.field_3486 = root.method_32086("right_sleeve");
        this.field_3482 = root.method_32086("left_pants");
        this.field_3479 = root.method_32086("right_pants");
        this.field_3483 = root.method_32086("jacket");
    }

    @Override
    public void method_2805(boolean visible) {  // setVisible
        super.method_2805(visible);
        this.field_3484.field_3665 = visible;
        this.field_3486.field_3665 = visible;
        this.field_3482.field_3665 = visible;
        this.field_3479.field_3665 = visible;
        this.field_3483.field_3665 = visible;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {  // render
        super.method_2828(matrices, vertices, light, overlay, color);
        this.field_3484.method_22699(matrices, vertices, light, overlay, color);
        this.field_3486.method_22699(matrices, vertices, light, overlay, color);
        this.field_3482.method_22699(matrices, vertices, light, overlay, color);
        this.field_3479.method_22699(matrices, vertices, light, overlay, color);
        this.field_3483.method_22699(matrices, vertices, light, overlay, color);
    }
}
