// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ItemUsageContext: who uses which stack on which block face.
public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected class_3965 getHitResult() { return hit; }
    public class_1268 getHand() { return hand; }
    public class_1937 method_8045() { return world; }  // getWorld
    public class_1657 method_8036() { return player; }  // getPlayer
    public class_1799 method_8041() { return stack; }  // getStack
    public class_2338 method_8037() { return hit.method_17777(); }  // getBlockPos
    public class_2350 method_8038() { return hit.getSide(); }  // getSide

    public class_2350 method_8042() {  // getHorizontalPlayerFacing
        return player == null ? class_2350.field_11043 : player.method_5735();
    }
}
