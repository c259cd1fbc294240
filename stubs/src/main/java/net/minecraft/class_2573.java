// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/entity/BannerBlockEntity
public class class_2573 extends class_2586 {
    static final class_2591<class_2573> TYPE = class_2591.class_2592.<class_2573>method_20528(class_2573::new).build();

    public class_2573(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }
}
