// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// yarn: resource/Resource: a file found on the class path.
public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    public InputStream method_14482() throws IOException {  // getInputStream
        return url == null ? blankImage() : url.openStream();
    }

    /** An image of the game's own art, which is not on the host: one blank 16x16 PNG. */
    static class_3298 blank() {
        return new class_3298(null);
    }

    private static InputStream blankImage() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
        return new java.io.ByteArrayInputStream(out.toByteArray());
    }
}
