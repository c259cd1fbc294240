// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: item/BowItem: used with an arrow at hand (or in creative), it is drawn until let go; then
// it shoots, at a speed of three times the draw (a full draw takes 20 ticks), if drawn a tenth.
public class class_1753 extends class_1811 {
    public class_1753(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 arg0, class_1657 arg1, class_1268 arg2) {  // use: starts the draw
        class_1799 stack = arg1.method_5998(arg2);
        if (!arg1.method_7337() && arg1.method_18808(stack).method_7960()) return class_1271.method_22431(stack);
        arg1.method_6019(arg2);
        return class_1271.method_22428(stack);
    }

    @Override
    public int method_7881(class_1799 arg0, class_1309 arg1) { return 72000; }  // getMaxUseTime: drawn until let go

    @Override
    public void method_7840(class_1799 arg0, class_1937 arg1, class_1309 arg2, int arg3) {  // onStoppedUsing: shoots
        if (!(arg2 instanceof class_1657 player)) return;
        class_1799 arrows = player.method_18808(arg0);
        float pull = getPullProgress(method_7881(arg0, arg2) - arg3);
        if (arrows.method_7960() || pull < 0.1F) return;
        List<class_1799> loaded = method_57390(arg0, arrows, player);
        if (arg1 instanceof class_3218 world && !loaded.isEmpty()) {
            // No shoot sound or use statistic here, unlike the game.
            method_57393(world, player, player.method_6058(), arg0, loaded, pull * 3.0F, 1.0F, pull == 1.0F, null);
        }
    }

    // How far drawn, 0 to 1, after the ticks drawn: (p^2 + 2p) / 3 of p = ticks / 20.
    private static float getPullProgress(int useTicks) {
        float progress = useTicks / 20.0F;
        return Math.min((progress * progress + progress * 2.0F) / 3.0F, 1.0F);
    }
}
