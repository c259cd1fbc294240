// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/Formatting (only the codes the mod uses)
public enum class_124 {
    field_1077("dark_green"),
    field_1079("dark_red"),
    field_1065("gold"),
    field_1080("gray"),
    field_1063("dark_gray"),
    field_1060("green"),
    field_1075("aqua"),
    field_1061("red"),
    field_1076("light_purple"),
    field_1054("yellow"),
    field_1068("white"),
    field_1056("italic");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    /**
     * Gives the name, not the game's formatting code.
     */
    @Override
    public String toString() { return name; }
}
