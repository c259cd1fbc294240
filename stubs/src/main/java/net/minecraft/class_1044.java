// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): AbstractTexture, a texture the
// texture manager holds; there is no GPU upload. A plain host class written from the mod's calls.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() { }
}
