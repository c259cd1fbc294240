// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

// yarn: recipe/SpecialRecipeSerializer: recipes that carry only their category.
public class class_1866<T extends class_3955> implements class_1865<T> {
    private final MapCodec<T> codec;
    private final class_9139<class_9129, T> packetCodec;

    public class_1866(class_1866.class_1867<T> factory) {
        // Ignores the stored category, unlike Minecraft, which keeps each recipe's.
        this.codec = Codec.STRING.optionalFieldOf("category", "misc").xmap(category -> factory.create(class_7710.field_40251), recipe -> "misc");
        this.packetCodec = class_9139.method_56438((recipe, buf) -> { }, buf -> factory.create(class_7710.field_40251));
    }

    public MapCodec<T> method_53736() { return codec; }
    public class_9139<class_9129, T> method_56104() { return packetCodec; }

    // yarn: recipe/SpecialRecipeSerializer$Factory
    @FunctionalInterface
    public interface class_1867<T extends class_3955> {
        T create(class_7710 category);
    }
}
