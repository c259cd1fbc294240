// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SkinTextures, a player skin's
// texture ids and arm model. A plain host class written from the mod's calls.
package net.minecraft;

public final class class_8685 {
    private final class_2960 comp_1626;  // texture
    private final String textureUrl;
    private final class_2960 capeTexture;
    private final class_2960 elytraTexture;
    private final class_8685.class_7920 comp_1629;  // model
    private final boolean secure;

    public class_8685(class_2960 texture, String textureUrl, class_2960 capeTexture, class_2960 elytraTexture, class_8685.class_7920 model, boolean secure) {
        this.comp_1626 = texture;
        this.textureUrl = textureUrl;
        this.capeTexture = capeTexture;
        this.elytraTexture = elytraTexture;
        this.comp_1629 = model;
        this.secure = secure;
    }

    public class_2960 comp_1626() { return this.comp_1626; }  // texture

    public class_8685.class_7920 comp_1629() { return this.comp_1629; }  // model

    public enum class_7920 {  // Model
        field_41122,  // SLIM
        field_41123;  // WIDE
    }
}
