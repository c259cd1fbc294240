// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ToastManager; keeps the toasts
// added to it. A plain host class written from the mod's calls; draws nothing.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_374 {
    private final class_310 client;
    private final List<class_368> toasts = new CopyOnWriteArrayList<>();

    public class_374(class_310 client) {
        this.client = client;
    }

    /**
     * Only stored; unlike Minecraft, nothing is shown.
     */
    public void method_1999(class_368 toast) { this.toasts.add(toast); }  // add

    public class_310 method_1995() { return this.client; }  // getClient
}
