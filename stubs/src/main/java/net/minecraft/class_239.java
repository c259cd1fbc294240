// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/hit/HitResult
public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public abstract class_239.class_240 method_17783();  // getType
    public class_243 method_17784() { return pos; }  // getPos

    // yarn: util/hit/HitResult$Type (field_1333 miss, field_1332 block, field_1331 entity)
    public enum class_240 {
        field_1333, field_1332, field_1331;
    }
}
