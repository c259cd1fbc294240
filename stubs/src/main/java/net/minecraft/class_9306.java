// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: village/TradedItem: an item and how many of it a trade asks.
public record class_9306(class_1792 item, int comp_2425) {  // item, count
    public class_9306(class_1935 item, int count) {
        this(item.method_8389(), count);
    }

    public class_1799 itemStack() { return new class_1799(item, comp_2425); }
}
