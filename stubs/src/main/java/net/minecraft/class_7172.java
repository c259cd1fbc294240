// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SimpleOption, one entry of an
// options screen; keeps its key, value, value texts and change callback. A plain host class
// written from the mod's calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.Consumer;

public final class class_7172<T> {
    public static final class_7172.class_7173<Boolean> field_38278 = new class_7172.class_7173<>(List.of(Boolean.TRUE, Boolean.FALSE), Codec.BOOL);  // BOOLEAN
    public static final class_7172.class_7303<Boolean> field_41333 = (optionText, value) -> class_2561.method_43471(value ? "options.on" : "options.off");  // BOOLEAN_TEXT_GETTER

    private final String key;
    private final class_7172.class_7277<T> tooltipFactory;
    private final class_7172.class_7303<T> valueTextGetter;
    private final class_7172.class_7173<T> callbacks;
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(String key, class_7172.class_7277<T> tooltipFactory, class_7172.class_7303<T> valueTextGetter,
                      class_7172.class_7173<T> callbacks, T defaultValue, Consumer<T> changeCallback) {
        this.key = key;
        this.tooltipFactory = tooltipFactory;
        this.valueTextGetter = valueTextGetter;
        this.callbacks = callbacks;
        this.value = defaultValue;
        this.changeCallback = changeCallback;
    }

    public static <T> class_7172.class_7277<T> method_42399() { return value -> null; }  // emptyTooltip

    /** PotentialValuesBasedCallbacks: the values an option cycles through and their codec. */
    public static final class class_7173<T> {
        private final List<T> values;
        private final Codec<T> codec;

        public class_7173(List<T> values, Codec<T> codec) {
            this.values = values;
            this.codec = codec;
        }
    }

    @FunctionalInterface
    public interface class_7277<T> {  // TooltipFactory
        class_7919 apply(T value);
    }

    @FunctionalInterface
    public interface class_7303<T> {  // ValueTextGetter
        class_2561 toString(class_2561 optionText, T value);
    }
}
