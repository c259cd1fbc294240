// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Model, something drawn into a
// vertex consumer with a render layer made from a texture id. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.function.Function;

public abstract class class_3879 {
    protected final Function<class_2960, class_1921> layerFactory;

    public class_3879(Function<class_2960, class_1921> layerFactory) {
        this.layerFactory = layerFactory;
    }

    public final class_1921 method_23500(class_2960 texture) { return this.layerFactory.apply(texture); }  // getLayer

    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);  // render

    public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {  // render
        this.method_2828(matrices, vertices, light, overlay, -1);
    }
}
