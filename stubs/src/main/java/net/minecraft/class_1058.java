// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Sprite, one texture on an
// atlas; without a real atlas its UVs stay as given, so the wrapped consumer is the consumer
// itself. A plain host class written from the mod's calls.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_2960 contentsId;

    class_1058(class_2960 atlasId, class_2960 contentsId) {
        this.atlasId = atlasId;
        this.contentsId = contentsId;
    }

    public class_4588 method_24108(class_4588 consumer) { return consumer; }  // getTextureSpecificVertexConsumer
}
