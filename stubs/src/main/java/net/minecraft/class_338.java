// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ChatHud; keeps the messages
// added to it. A plain host class written from the mod's calls; draws nothing.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_338 {
    private final List<class_2561> messages = new CopyOnWriteArrayList<>();

    /**
     * Keeps every message; the game's chat drops those past the newest 100.
     */
    public void method_1812(class_2561 message) { this.messages.add(message); }  // addMessage
}
