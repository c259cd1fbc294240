// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): TextureManager; keeps the
// textures registered under their ids and names dynamic ones. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> dynamicIdCounters = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {  // registerTexture
        class_1044 previous = this.textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public class_2960 method_4617(String prefix, class_1043 texture) {  // registerDynamicTexture
        int count = this.dynamicIdCounters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60656(String.format(Locale.ROOT, "dynamic/%s_%d", prefix, count));
        this.method_4616(id, texture);
        return id;
    }

    public void method_4615(class_2960 id) {  // destroyTexture
        class_1044 texture = this.textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
