// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SpriteIdentifier, an atlas id
// and a texture id on it. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.function.Function;

public class class_4730 {
    private final class_2960 atlas;
    private final class_2960 texture;

    public class_4730(class_2960 atlas, class_2960 texture) {
        this.atlas = atlas;
        this.texture = texture;
    }

    public class_1058 method_24148() {  // getSprite
        return new class_1058(this.atlas, this.texture);
    }

    /**
     * Ignores glint and the sprite's UV remapping, unlike the game.
     */
    public class_4588 method_30001(class_4597 vertexConsumers, Function<class_2960, class_1921> layerFactory, boolean glint) {  // getVertexConsumer
        return vertexConsumers.getBuffer(layerFactory.apply(this.atlas));
    }
}
