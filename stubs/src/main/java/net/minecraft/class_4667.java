// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): GameOptionsScreen, the base of
// the option screens; init builds the option list body and fills it in initBody. A plain host class
// written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_4667 extends class_437 {
    protected final class_437 parent;
    protected final class_315 gameOptions;
    protected class_353 field_51824;  // body

    public class_4667(class_437 parent, class_315 gameOptions, class_2561 title) {
        super(title);
        this.parent = parent;
        this.gameOptions = gameOptions;
    }

    @Override
    protected void method_25426() {  // init
        // Only the body is made; the game also adds a done button.
        this.field_51824 = new class_353();
        this.method_60329();
    }

    protected void method_60329() { }  // initBody

    @Override
    public void method_25419() {  // close
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
