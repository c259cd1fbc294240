// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/SaveProperties
public class class_5219 {
    private final class_5268 mainWorldProperties;

    public class_5219(class_5268 mainWorldProperties) {
        this.mainWorldProperties = mainWorldProperties;
    }

    public class_5268 method_27859() { return mainWorldProperties; }  // getMainWorldProperties
}
