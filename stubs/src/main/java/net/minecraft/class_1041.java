// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Window, a fixed 1280x720
// window at GUI scale 2 (640x360 scaled), with no native handle. A plain host class written from
// the mod's calls.
package net.minecraft;

public final class class_1041 {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int SCALE = 2;

    public int method_4480() { return WIDTH; }  // getWidth
    public int method_4507() { return HEIGHT; }  // getHeight
    public int method_4486() { return WIDTH / SCALE; }  // getScaledWidth
    public int method_4502() { return HEIGHT / SCALE; }  // getScaledHeight
    public long method_4490() { return 0L; }  // getHandle
}
