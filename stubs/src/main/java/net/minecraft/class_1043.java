// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): NativeImageBackedTexture, a
// texture made from an image it owns and closes. A plain host class written from the mod's calls.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        if (this.image != null) {
            this.image.close();
            this.image = null;
        }
    }
}
