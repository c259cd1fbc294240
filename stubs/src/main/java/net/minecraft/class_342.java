// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): TextFieldWidget; keeps its
// text, takes typed characters and backspace while focused, and tells its change listener.
// A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) { }  // renderWidget

    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }  // setDrawsBackground

    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }  // setChangedListener

    public void method_1880(int maxLength) {  // setMaxLength
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.setText(this.text.substring(0, maxLength));
        }
    }

    public String method_1882() { return this.text; }  // getText

    @Override
    public boolean method_25400(char chr, int modifiers) {  // charTyped
        if (!this.field_22763 || !this.isFocused() || chr < ' ' || this.text.length() >= this.maxLength) {
            return false;
        }
        // Appends at the end; the game inserts at the cursor, replacing any selection.
        this.setText(this.text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {  // keyPressed
        // Backspace (259) removes the last character.
        if (!this.field_22763 || !this.isFocused() || keyCode != 259) {
            return false;
        }
        if (!this.text.isEmpty()) {
            // Always the last character; the game deletes before the cursor.
            this.setText(this.text.substring(0, this.text.length() - 1));
        }
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {  // mouseClicked
        boolean inside = this.field_22764 && this.isInside(mouseX, mouseY);
        this.method_25365(inside);
        return inside;
    }

    private void setText(String text) {
        this.text = text;
        if (this.changedListener != null) {
            this.changedListener.accept(text);
        }
    }
}
