// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;

// yarn: loot/function/ConditionalLootFunction: runs process when all its conditions hold.
public abstract class class_120 implements class_117 {
    /**
     * Any condition decodes to one that always holds; the game reads real loot conditions.
     */
    private static final Codec<class_5341> CONDITION = Codec.unit(context -> true);
    protected final List<class_5341> conditions;

    protected class_120(List<class_5341> conditions) {
        this.conditions = conditions;
    }

    protected static <T extends class_120> Products.P1<RecordCodecBuilder.Mu<T>, List<class_5341>> method_53344(RecordCodecBuilder.Instance<T> arg0) {  // addConditionsField
        return arg0.group(CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(function -> function.conditions));
    }

    protected abstract class_1799 method_522(class_1799 arg0, class_47 arg1);  // process

    public final class_1799 apply(class_1799 stack, class_47 context) {
        for (class_5341 c : conditions) if (!c.test(context)) return stack;
        return method_522(stack, context);
    }
}
