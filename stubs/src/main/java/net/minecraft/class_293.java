// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): VertexFormat and its draw
// mode; a named format. A plain host class written from the mod's calls.
package net.minecraft;

public class class_293 {
    private final String name;

    class_293(String name) {
        this.name = name;
    }

    public enum class_5596 {  // DrawMode
        field_27382;  // QUADS
    }
}
