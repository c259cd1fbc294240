// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: text/ClickEvent
public record class_2558(class_2558.class_2559 action, String value) {
    // yarn: text/ClickEvent$Action (field_11750: run a command)
    public enum class_2559 {
        field_11750;
    }
}
