// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): DefaultSkinHelper; every
// player gets the one default wide skin. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final class_2960 DEFAULT_TEXTURE = class_2960.method_60656("textures/entity/player/wide/steve.png");

    public static class_2960 method_4649() { return DEFAULT_TEXTURE; }  // getTexture

    /**
     * The uuid is ignored; the game picks by it.
     */
    public static class_8685 method_4648(UUID uuid) {  // getSkinTextures
        return new class_8685(DEFAULT_TEXTURE, null, null, null, class_8685.class_7920.field_41123, true);
    }
}
