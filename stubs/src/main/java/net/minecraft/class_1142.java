// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): MusicTracker; keeps the music
// it was told to play until stopped. A plain host class written from the mod's calls.
package net.minecraft;

public class class_1142 {
    private final class_310 client;
    private class_5195 current;

    public class_1142(class_310 client) {
        this.client = client;
    }

    public void method_4858(class_5195 music) { this.current = music; }  // play

    public void method_4859() { this.current = null; }  // stop
}
