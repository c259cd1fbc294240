// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): OptionListWidget, the list of
// options an option screen shows; keeps the options added to it. A plain host class written from
// the mod's calls; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_353 {
    private final List<class_7172<?>> options = new ArrayList<>();

    /**
     * Only records the option; Minecraft also builds its button.
     */
    public void method_20406(class_7172<?> option) { this.options.add(option); }  // addSingleOptionEntry
}
