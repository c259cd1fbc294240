// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/projectile/FishingBobberEntity
public class class_1536 extends class_1676 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    public class_1657 method_6947() { return method_24921() instanceof class_1657 p ? p : null; }  // getPlayerOwner
    public int method_6957(class_1799 arg0) { method_31472(); return 0; }  // use: reels in, catching nothing

    @Override
    public void method_5773() { super.method_5773(); }  // tick
}
