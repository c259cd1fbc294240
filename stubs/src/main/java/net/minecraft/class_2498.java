// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: sound/BlockSoundGroup
public class class_2498 {
    /**
     * Every group here shares one place sound; in the game each group has its own sounds.
     */
    public static final class_2498 field_11544 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // STONE
    public static final class_2498 field_11547 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // WOOD
    public static final class_2498 field_11533 = new class_2498(1.0F, 1.5F, class_3417.field_14559);  // METAL
    public static final class_2498 field_11537 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // GLASS
    public static final class_2498 field_11543 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // WOOL
    public static final class_2498 field_17580 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // CROP
    public static final class_2498 field_29033 = new class_2498(1.0F, 1.0F, class_3417.field_14559);  // DEEPSLATE

    private final float volume;
    private final float pitch;
    private final class_3414 placeSound;

    public class_2498(float volume, float pitch, class_3414 placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    public float method_10597() { return volume; }  // getVolume
    public float method_10599() { return pitch; }  // getPitch
    public class_3414 method_10598() { return placeSound; }  // getPlaceSound
}
