// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/event/GameEvent (events are not listened to in the stand-in)
public class class_5712 {
    public static final class_6880.class_6883<class_5712> field_28730 = register("event_28730");
    public static final class_6880.class_6883<class_5712> field_28736 = register("event_28736");
    public static final class_6880.class_6883<class_5712> field_28738 = register("event_28738");
    public static final class_6880.class_6883<class_5712> field_37676 = register("event_37676");

    private static class_6880.class_6883<class_5712> register(String name) {
        // Events here carry no notification radius, unlike the game's.
        return new class_6880.class_6883<>(class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60656("game_event")), class_2960.method_60656(name)), new class_5712());
    }
}
