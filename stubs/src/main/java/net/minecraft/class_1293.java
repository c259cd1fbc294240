// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/effect/StatusEffectInstance
public class class_1293 {
    private final class_6880<?> type;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<?> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1293(class_6880<?> type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_1293 other) {
        this(other.type, other.duration, other.amplifier);
    }

    public class_6880<?> getEffectType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    // Counts the duration down; false once it has run out.
    boolean tick() { return --duration > 0; }
}
