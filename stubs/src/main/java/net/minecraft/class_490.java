// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): InventoryScreen, the player's
// own inventory screen with its recipe book. A plain host class written from the mod's calls;
// rendering (also drawEntity) draws nothing.
package net.minecraft;

public class class_490 extends class_485<class_1723> {
    private final class_507 field_2929 = new class_507();  // recipeBook
    private boolean field_2931;  // narrow

    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }

    @Override
    protected void method_25426() {  // init
        super.method_25426();
        this.field_2931 = this.field_22789 < 379;
        // The recipe book is never initialised or given a toggle button here, unlike the game.
        this.field_2776 = this.field_2929.method_2595(this.field_22789, this.field_2792);
    }

    @Override
    protected void method_37432() { }  // handledScreenTick

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) { }  // drawBackground

    @Override
    protected boolean method_2381(double mouseX, double mouseY, int left, int top, int button) {  // isClickOutsideBounds
        return super.method_2381(mouseX, mouseY, left, top, button);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {  // mouseClicked
        return super.method_25402(mouseX, mouseY, button);
    }

    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float f, float mouseX, float mouseY, class_1309 entity) { }  // drawEntity
}
