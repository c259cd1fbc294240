// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HorseEntityRenderer, the
// renderer of horses. A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_910 extends class_927<class_1498, class_583<class_1498>> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/horse/horse_white.png");

    public class_910(class_5617.class_5618 context) {
        super(context, class_883.partModel(context.method_32167(HORSE)), 1.1F);
    }

    private static final class_5601 HORSE = new class_5601(class_2960.method_60656("horse"), "main");

    @Override
    public class_2960 method_3931(class_1498 entity) { return TEXTURE; }  // getTexture
}
