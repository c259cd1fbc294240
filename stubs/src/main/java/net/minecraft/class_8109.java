// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/damage/DamageSources
public class class_8109 {
    public class_1282 method_48802(class_1657 arg0) { return new class_1282("player", arg0, arg0, null); }  // playerAttack
    public class_1282 method_48812(class_1309 arg0) { return new class_1282("mob", arg0, arg0, null); }  // mobAttack
    public class_1282 method_48811(class_1297 arg0, class_1297 arg1) { return new class_1282("thrown", arg0, arg1, null); }  // thrown
    public class_1282 generic() { return new class_1282("generic", null, null, null); }
}
