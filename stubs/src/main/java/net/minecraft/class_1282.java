// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/damage/DamageSource: what dealt the damage, and where from.
public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(String name, class_1297 source, class_1297 attacker, class_243 position) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public String getName() { return name; }
    public class_1297 method_5526() { return source; }  // getSource
    public class_1297 method_5529() { return attacker; }  // getAttacker
    public class_243 method_5510() { return position != null ? position : source != null ? source.method_19538() : null; }  // getPosition

    @Override
    public String toString() { return "DamageSource (" + name + ")"; }
}
