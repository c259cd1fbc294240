// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.UUID;

// yarn: entity/passive/TameableEntity
public abstract class class_1321 extends class_1429 implements class_6025 {
    private boolean tamed, sitting;
    private UUID ownerUuid;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6181() { return tamed; }  // isTamed
    public void method_6173(boolean arg0, boolean arg1) { tamed = arg0; if (arg1) method_56996(); }  // setTamed
    protected void method_56996() { }  // updateAttributesForTamed
    public boolean method_6172() { return sitting; }  // isInSittingPose
    public void setInSittingPose(boolean sitting) { this.sitting = sitting; }
    public UUID method_6139() { return ownerUuid; }  // getOwnerUuid
    public void method_6174(UUID arg0) { ownerUuid = arg0; }  // setOwnerUuid
    public class_1924 method_48926() { return method_37908(); }  // getWorld
}
