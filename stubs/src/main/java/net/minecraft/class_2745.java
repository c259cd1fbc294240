// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/enums/ChestType (field_12569 single)
public enum class_2745 implements class_3542 {
    field_12569("single"), field_12574("left"), field_12571("right");

    private final String name;

    class_2745(String name) { this.name = name; }

    public class_2745 method_11824() {  // getOpposite
        return this == field_12574 ? field_12571 : this == field_12571 ? field_12574 : this;
    }

    public String method_15434() { return name; }  // asString
}
