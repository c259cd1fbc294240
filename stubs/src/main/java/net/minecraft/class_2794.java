// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;

// yarn: world/gen/chunk/ChunkGenerator
public abstract class class_2794 {
    // A chunk generator by its "type" (a key of the chunk generator registry).
    public static final Codec<class_2794> CODEC = class_7923.dispatch(class_7923.field_41157, class_2794::method_28506);
    protected final class_1966 field_12761;  // biomeSource

    protected class_2794(class_1966 biomeSource) {
        this.field_12761 = biomeSource;
    }

    public class_1966 method_12098() { return field_12761; }  // getBiomeSource
    protected abstract MapCodec<? extends class_2794> method_28506();  // getCodec
    public abstract void method_12108(class_3233 arg0, long arg1, class_7138 arg2, class_4543 arg3, class_5138 arg4, class_2791 arg5, class_2893.class_2894 arg6);  // carve
    public abstract void method_12110(class_3233 arg0, class_5138 arg1, class_7138 arg2, class_2791 arg3);  // buildSurface
    public abstract void method_12107(class_3233 arg0);  // populateEntities
    public abstract int method_12104();  // getWorldHeight
    public abstract CompletableFuture<class_2791> method_12088(class_6748 arg0, class_7138 arg1, class_5138 arg2, class_2791 arg3);  // populateNoise
    public abstract int method_16398();  // getSeaLevel
    public abstract int method_33730();  // getMinimumY
    public abstract int method_16397(int arg0, int arg1, class_2902.class_2903 arg2, class_5539 arg3, class_7138 arg4);  // getHeight
    public abstract class_4966 method_26261(int arg0, int arg1, class_5539 arg2, class_7138 arg3);  // getColumnSample
    public abstract void method_40450(List<String> arg0, class_7138 arg1, class_2338 arg2);  // getDebugHudText
    public int method_12100(class_5539 arg0) { return 64; }  // getSpawnHeight
}
