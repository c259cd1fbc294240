// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): DrawContext, what screens and
// HUDs draw with. Every draw call draws nothing; the text calls return the x after the text as the
// text renderer measures it. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.List;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    public class_4587 method_51448() { return this.matrices; }  // getMatrices
    public int method_51421() { return this.client.method_22683().method_4486(); }  // getScaledWindowWidth
    public int method_51443() { return this.client.method_22683().method_4502(); }  // getScaledWindowHeight

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { }  // drawTexture
    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) { }  // drawTexture
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) { }  // drawTexture
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) { }  // drawTexture
    public void method_52706(class_2960 texture, int x, int y, int width, int height) { }  // drawGuiTexture
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }  // fill
    public void method_49601(int x, int y, int width, int height, int color) { }  // drawBorder
    /**
     * Scissor calls keep no stack here, so a disable with no matching enable passes silently. The
     * game's scissor stack throws an IllegalStateException on that underflow.
     */
    public void method_44379(int x1, int y1, int x2, int y2) { }  // enableScissor
    public void method_44380() { }  // disableScissor

    /**
     * With shadow true, the game's text renderer returns one more than the x after the text. This
     * stub returns x plus the measured width either way.
     */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) { return x + textRenderer.method_1727(text); }  // drawText
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) { return x + textRenderer.method_27525(text); }  // drawText
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) { return x + textRenderer.method_1727(String.valueOf(text)); }  // drawText
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) { return this.method_51433(textRenderer, text, x, y, color, true); }  // drawTextWithShadow
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) { return this.method_51439(textRenderer, text, x, y, color, true); }  // drawTextWithShadow
    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) { return this.method_51430(textRenderer, text, x, y, color, true); }  // drawTextWithShadow
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) { }  // drawCenteredTextWithShadow
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) { }  // drawCenteredTextWithShadow

    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) { }  // drawTooltip
    public void method_51434(class_327 textRenderer, List<class_2561> text, int x, int y) { }  // drawTooltip
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) { }  // drawItemTooltip

    public void method_51427(class_1799 item, int x, int y) { }  // drawItem
    public void method_51445(class_1799 stack, int x, int y) { }  // drawItemWithoutEntity
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) { }  // drawItemInSlot
}
