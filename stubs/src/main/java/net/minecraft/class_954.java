// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ArrowEntityRenderer. A plain
// host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_954 extends class_876<class_1667> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/projectiles/arrow.png");

    public class_954(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Tipped arrows get the plain texture here; the game gives them the tipped one.
     */
    @Override
    public class_2960 method_3931(class_1667 entity) { return TEXTURE; }  // getTexture
}
