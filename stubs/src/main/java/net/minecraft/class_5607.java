// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): TexturedModelData, a model
// definition with its texture size; makes the model part. A plain host class written from the
// mod's calls.
package net.minecraft;

public class class_5607 {
    private final class_5609 data;
    private final int width;
    private final int height;

    private class_5607(class_5609 data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {  // of
        return new class_5607(data, textureWidth, textureHeight);
    }

    /**
     * Texture size is ignored here, unlike the game.
     */
    class_630 createModel() {
        return this.data.method_32111().createPart();
    }
}
