// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): PageTurnWidget, a 23x13 book
// arrow button. A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_474 extends class_4185 {
    private final boolean isNextPageButton;
    private final boolean playPageTurnSound;

    public class_474(int x, int y, boolean isNextPageButton, class_4185.class_4241 action, boolean playPageTurnSound) {
        super(x, y, 23, 13, class_2561.method_43473(), action, field_40754);
        this.isNextPageButton = isNextPageButton;
        // Kept only; the game plays a page sound when it is set.
        this.playPageTurnSound = playPageTurnSound;
    }
}
