// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Tooltip; holds its text.
// A plain host class written from the mod's calls.
package net.minecraft;

public class class_7919 {
    private final class_2561 content;

    private class_7919(class_2561 content) {
        this.content = content;
    }

    public static class_7919 method_47407(class_2561 content) { return new class_7919(content); }  // of
}
