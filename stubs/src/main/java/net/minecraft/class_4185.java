// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ButtonWidget; a left click
// inside an active, visible button runs its press action, so a test can press it. A plain host
// class written from the mod's calls; rendering draws nothing.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    public static final class_4185.class_7841 field_40754 = Supplier::get;  // DEFAULT_NARRATION_SUPPLIER
    protected final class_4185.class_4241 onPress;
    protected final class_4185.class_7841 narrationSupplier;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, class_4185.class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.narrationSupplier = narrationSupplier;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) { }  // renderWidget

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {  // mouseClicked
        if (!this.field_22763 || !this.field_22764 || button != 0 || !this.isInside(mouseX, mouseY)) {
            return false;
        }
        // No click sound plays here; the game plays one before pressing.
        this.onPress.onPress(this);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {  // keyPressed
        // Enter, space and keypad enter press a focused button.
        if (!this.field_22763 || !this.field_22764 || !this.isFocused() || (keyCode != 257 && keyCode != 32 && keyCode != 335)) {
            return false;
        }
        this.onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {  // PressAction
        void onPress(class_4185 button);
    }

    @FunctionalInterface
    public interface class_7841 {  // NarrationSupplier
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}
