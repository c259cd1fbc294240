// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): CreativeInventoryScreen and
// its screen handler. A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_481 extends class_485<class_481.class_483> {
    public class_481(class_1657 player) {
        super(new class_483(player), player.method_31548(), class_2561.method_43473());
    }

    @Override
    protected void method_25426() {  // init
        super.method_25426();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) { }  // drawBackground

    public static class class_483 extends class_1703 {  // CreativeScreenHandler
        public class_483(class_1657 player) {
            // No slots or item list, unlike the game's handler, which holds the creative grid.
            super(null, 0);
        }

        @Override
        public boolean method_7597(class_1657 player) { return true; }  // canUse

        @Override
        public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }  // quickMove
    }
}
