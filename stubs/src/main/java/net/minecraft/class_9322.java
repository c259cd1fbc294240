// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/ComponentHolder (item stacks)
public interface class_9322 {
    class_9323 getComponents();

    default <T> T method_57824(class_9331<? extends T> arg0) { return getComponents().get(arg0); }  // get
    default <T> T method_57825(class_9331<? extends T> arg0, T arg1) { return getComponents().method_57830(arg0, arg1); }  // getOrDefault
    default boolean method_57826(class_9331<?> arg0) { return getComponents().get(arg0) != null; }  // contains
}
