// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/ForgingScreenHandler: two inputs and an output, next to the player inventory.
public abstract class class_4861 extends class_1703 {
    protected final class_1657 field_22482;  // player
    protected final class_3914 context;
    protected final class_1277 input = new class_1277(2) {  // a change of the inputs updates the handler
        @Override
        public void method_5431() { class_4861.this.method_7609(this); }
    };
    protected final class_1731 output = new class_1731();

    public class_4861(class_3917<?> type, int syncId, class_1661 playerInventory, class_3914 context) {
        super(type, syncId);
        this.context = context;
        this.field_22482 = playerInventory.field_7546;
        method_7621(new class_1735(input, 0, 27, 47));
        method_7621(new class_1735(input, 1, 76, 47));
        method_7621(new class_1735(output, 0, 134, 47));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
    }

    public abstract void method_24928();  // updateResult

    @Override
    public void method_7609(class_1263 arg0) {
        super.method_7609(arg0);
        if (arg0 == input) method_24928();
    }

    /**
     * Always true; the game checks the block and reach.
     */
    @Override
    public boolean method_7597(class_1657 arg0) { return true; }

    /**
     * Always empty; the game shift-moves the stack.
     */
    @Override
    public class_1799 method_7601(class_1657 arg0, int arg1) { return class_1799.field_8037; }
}
