// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): InGameHud; keeps the chat HUD,
// the overlay message, title, subtitle and title timings it is given. A plain host class written
// from the mod's calls; draws nothing.
package net.minecraft;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private class_2561 overlayMessage;
    private boolean overlayTinted;
    private class_2561 title;
    private class_2561 subtitle;
    private int titleFadeInTicks;
    private int titleStayTicks;
    private int titleFadeOutTicks;

    public class_329(class_310 client) {
        this.client = client;
    }

    public class_338 method_1743() { return this.chatHud; }  // getChatHud

    public void method_1758(class_2561 message, boolean tinted) {  // setOverlayMessage
        this.overlayMessage = message;
        this.overlayTinted = tinted;
    }

    /**
     * Only stores the title; the game's HUD also starts the title's display countdown here.
     */
    public void method_34004(class_2561 title) { this.title = title; }  // setTitle

    public void method_34002(class_2561 subtitle) { this.subtitle = subtitle; }  // setSubtitle

    public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {  // setTitleTicks
        this.titleFadeInTicks = fadeInTicks;
        this.titleStayTicks = stayTicks;
        this.titleFadeOutTicks = fadeOutTicks;
    }

    public void method_34003() {  // clearTitle
        this.title = null;
        this.subtitle = null;
    }
}
