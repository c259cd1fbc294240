// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.UUID;

// yarn: entity/boss/BossBar: a name, a fill fraction, a color and a style.
public abstract class class_1259 {
    private final UUID uuid = UUID.randomUUID();
    protected class_2561 name;
    protected float percent = 1.0F;
    protected class_1259.class_1260 color;
    protected class_1259.class_1261 style;

    protected class_1259(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public class_2561 getName() { return name; }
    public float getPercent() { return percent; }
    public void method_5413(class_2561 arg0) { name = arg0; }  // setName
    public void method_5408(float arg0) { percent = arg0; }  // setPercent
    public void method_5416(class_1259.class_1260 arg0) { color = arg0; }  // setColor

    // yarn: entity/boss/BossBar$Color
    public enum class_1260 {
        field_5782, field_5784, PINK, BLUE, RED, GREEN, PURPLE;
    }

    // yarn: entity/boss/BossBar$Style (field_5795 progress)
    public enum class_1261 {
        field_5795;
    }
}
