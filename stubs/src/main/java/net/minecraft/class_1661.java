// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: entity/player/PlayerInventory: slots 0-35 main (0-8 hotbar), 36-39 armor (feet to head),
// 40 off hand.
public class class_1661 implements class_1263 {
    public final class_1657 field_7546;  // player
    public final class_2371<class_1799> main = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> armor = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> offHand = class_2371.method_10213(1, class_1799.field_8037);
    public int selectedSlot;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    private List<class_1799> listFor(int slot) { return slot < 36 ? main : slot < 40 ? armor : offHand; }
    private int indexFor(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public class_1799 getMainHandStack() { return main.get(selectedSlot); }
    public int method_5439() { return 41; }
    public boolean method_5442() { return main.stream().allMatch(class_1799::method_7960) && armor.stream().allMatch(class_1799::method_7960) && offHand.get(0).method_7960(); }
    public class_1799 method_5438(int arg0) { return arg0 < 0 || arg0 >= 41 ? class_1799.field_8037 : listFor(arg0).get(indexFor(arg0)); }
    public class_1799 method_5434(int arg0, int arg1) { return arg0 < 0 || arg0 >= 41 ? class_1799.field_8037 : class_1262.method_5430(listFor(arg0), indexFor(arg0), arg1); }
    public class_1799 method_5441(int arg0) { return arg0 < 0 || arg0 >= 41 ? class_1799.field_8037 : class_1262.method_5428(listFor(arg0), indexFor(arg0)); }
    public void method_5447(int arg0, class_1799 arg1) { if (arg0 >= 0 && arg0 < 41) listFor(arg0).set(indexFor(arg0), arg1); }
    /**
     * Empty here; the game's markDirty raises the inventory's change count.
     */
    public void method_5431() { }
    /**
     * Only the owning player passes here; the game's inventory accepts any player within reach.
     */
    public boolean method_5443(class_1657 arg0) { return arg0 == field_7546; }
    public void method_5448() { main.clear(); armor.clear(); offHand.clear(); }

    /**
     * Merging walks slots 0-35 in order here, while the game tries the selected slot and the off
     * hand first.
     */
    public boolean method_7394(class_1799 arg0) {  // insertStack: onto matching stacks, then into empty slots
        if (arg0.method_7960()) return false;
        for (int i = 0; i < 36 && !arg0.method_7960(); i++) {
            class_1799 s = main.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, arg0) && s.method_7947() < s.method_7914()) {
                int n = Math.min(arg0.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(n);
                arg0.method_7934(n);
            }
        }
        for (int i = 0; i < 36 && !arg0.method_7960(); i++) {
            if (main.get(i).method_7960()) {
                main.set(i, arg0.method_7972());
                arg0.method_7939(0);
            }
        }
        return arg0.method_7960();
    }

    public void method_7398(class_1799 arg0) {  // offerOrDrop
        if (!method_7394(arg0) && !arg0.method_7960()) field_7546.method_7328(arg0.method_7972(), false);
    }
}
