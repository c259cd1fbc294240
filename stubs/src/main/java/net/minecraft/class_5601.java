// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityModelLayer, the id and
// name of a model layer. A plain host class written from the mod's calls.
package net.minecraft;

public final class class_5601 {
    private final class_2960 id;
    private final String name;

    public class_5601(class_2960 id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5601 layer && layer.id.equals(this.id) && layer.name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return 31 * this.id.hashCode() + this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.id + "#" + this.name;
    }
}
