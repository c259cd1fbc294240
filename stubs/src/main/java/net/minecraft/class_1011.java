// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): NativeImage, an image held as
// ABGR ints (alpha in the top byte, red in the low byte) in a Java array; read decodes a PNG with
// the JDK's ImageIO. A plain host class written from the mod's calls.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The useStb flag is ignored here; the real class uses it to choose how the native memory is
     * allocated, while this stub keeps the pixels in a Java int array.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {  // read
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        for (int i = 0; i < image.pixels.length; i++) {
            int argb = image.pixels[i];
            // ARGB to ABGR: swap the red and blue bytes.
            image.pixels[i] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
        }
        return image;
    }

    public int method_4307() { return this.width; }  // getWidth

    public int method_4323() { return this.height; }  // getHeight

    public int method_4315(int x, int y) {  // getColor
        this.check(x, y);
        return this.pixels[y * this.width + x];
    }

    public void method_4305(int x, int y, int color) {  // setColor
        this.check(x, y);
        this.pixels[y * this.width + x] = color;
    }

    public void method_4326(int x, int y, int width, int height, int color) {  // fillRect
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                this.method_4305(column, row, color);
            }
        }
    }

    public void method_4304(int x, int y, int translateX, int translateY, int width, int height, boolean flipX, boolean flipY) {  // copyRect
        int[] copy = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                copy[row * width + column] = this.method_4315(x + column, y + row);
            }
        }
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int sourceColumn = flipX ? width - 1 - column : column;
                int sourceRow = flipY ? height - 1 - row : row;
                this.method_4305(x + translateX + column, y + translateY + row, copy[sourceRow * width + sourceColumn]);
            }
        }
    }

    public void method_4317(class_1011 image) {  // copyFrom
        if (image.width != this.width || image.height != this.height) {
            throw new IllegalArgumentException("Image size does not match");
        }
        System.arraycopy(image.pixels, 0, this.pixels, 0, this.pixels.length);
    }

    /**
     * Closing frees nothing here and the image stays usable, unlike Minecraft, where close
     * releases the native memory and any later pixel access throws.
     */
    @Override
    public void close() { }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + this.width + ", " + this.height + ")");
        }
    }
}
