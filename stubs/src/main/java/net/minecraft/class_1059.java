// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SpriteAtlasTexture; gives one
// sprite per id asked for. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");  // BLOCK_ATLAS_TEXTURE
    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new ConcurrentHashMap<>();

    public class_1059(class_2960 id) {
        this.id = id;
    }

    public class_1058 method_4608(class_2960 id) { return this.sprites.computeIfAbsent(id, spriteId -> new class_1058(this.id, spriteId)); }  // getSprite
}
