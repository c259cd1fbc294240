// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/entity/CampfireBlockEntity: four cooking slots.
public class class_3924 extends class_2586 implements class_3829 {
    static final class_2591<class_3924> TYPE = class_2591.class_2592.<class_3924>method_20528(class_3924::new).build();
    private final class_2371<class_1799> itemsBeingCooked = class_2371.method_10213(4, class_1799.field_8037);

    public class_3924(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }

    public class_2371<class_1799> method_17505() { return itemsBeingCooked; }  // getItemsBeingCooked

    public void method_5448() { itemsBeingCooked.clear(); }  // clear
}
