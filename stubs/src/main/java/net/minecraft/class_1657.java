// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

// yarn: entity/player/PlayerEntity: a profile, an inventory (its hands and armor are the
// equipment), abilities, hunger, stats and the open screen handler. It lies down in a bed at night
// (its sleep timer counting up to 100 ticks) until woken, or until it is day. Its attack deals its
// attack damage, scaled by the attack cooldown, to the target. Not riding, it walks on its client
// by its movement input.
public abstract class class_1657 extends class_1309 {
    private static int nextSyncId;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private final class_1796 itemCooldownManager = new class_1796();
    private final Map<Object, Integer> stats = new HashMap<>();
    private class_1306 mainArm = class_1306.RIGHT;
    public final class_1723 field_7498;  // playerScreenHandler
    public class_1703 field_7512;  // currentScreenHandler
    private int lastAttackedTicks;
    private class_2338 sleepingPos;
    private int sleepTimer;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        this.field_7498 = new class_1723(inventory, !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    // The game's default attributes of a player (its base attack damage 1), as its registry holds them
    static { class_5132.setDefaults(class_1299.PLAYER, createPlayerAttributes().build()); }
    public static class_5132.class_5133 createPlayerAttributes() { return class_1308.method_26828().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1); }

    public GameProfile method_7334() { return profile; }  // getGameProfile
    public class_1661 method_31548() { return inventory; }  // getInventory
    public class_1656 method_31549() { return abilities; }  // getAbilities
    public class_1702 method_7344() { return hungerManager; }  // getHungerManager
    public class_1796 method_7357() { return itemCooldownManager; }  // getItemCooldownManager
    public int getStat(Object stat) { return stats.getOrDefault(stat, 0); }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }  // getName
    @Override
    public String method_5820() { return profile.getName(); }  // getNameForScoreboard

    public abstract boolean method_7337();  // isCreative
    public abstract boolean method_7325();  // isSpectator
    public boolean method_7340() { return false; }  // isMainPlayer

    // --- equipment lives in the inventory
    @Override
    public class_1799 method_6118(class_1304 arg0) {  // getEquippedStack
        return switch (arg0) {
            case field_6173 -> inventory.getMainHandStack();
            case field_6171 -> inventory.offHand.get(0);
            case field_6166 -> inventory.armor.get(0);
            case field_6172 -> inventory.armor.get(1);
            case field_6174 -> inventory.armor.get(2);
            case field_6169 -> inventory.armor.get(3);
        };
    }

    @Override
    public void method_5673(class_1304 arg0, class_1799 arg1) {  // equipStack
        switch (arg0) {
            case field_6173 -> inventory.main.set(inventory.selectedSlot, arg1);
            case field_6171 -> inventory.offHand.set(0, arg1);
            case field_6166 -> inventory.armor.set(0, arg1);
            case field_6172 -> inventory.armor.set(1, arg1);
            case field_6174 -> inventory.armor.set(2, arg1);
            case field_6169 -> inventory.armor.set(3, arg1);
        }
    }

    @Override
    public class_1306 method_6068() { return mainArm; }  // getMainArm
    public void method_7283(class_1306 arg0) { mainArm = arg0; }  // setMainArm

    @Override
    public class_1799 method_18808(class_1799 arg0) {  // getProjectileType: arrows in the inventory
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 s = inventory.method_5438(i);
            // Only plain arrows, in slot order; the game looks in the hands first and takes any
            // ammunition the weapon accepts.
            if (s.method_31574(class_1802.field_8107)) return s;
        }
        return method_7337() ? new class_1799(class_1802.field_8107) : class_1799.field_8037;
    }

    // --- items
    public boolean method_7270(class_1799 arg0) { return inventory.method_7394(arg0); }  // giveItemStack
    public class_1542 method_7328(class_1799 arg0, boolean arg1) { return dropStack(arg0, 1.3F); }  // dropItem
    public boolean method_7332(boolean arg0) { return arg0 || method_7337() || hungerManager.method_7586() < 20; }  // canConsume

    @Override
    public class_1799 method_18866(class_1937 arg0, class_1799 arg1, class_4174 arg2) {  // eatFood: the food fills the hunger, then it is eaten
        hungerManager.method_7585(arg2.comp_2491(), arg2.comp_2492());
        return super.method_18866(arg0, arg1, arg2);
    }

    // --- screens
    public OptionalInt method_17355(class_3908 arg0) {  // openHandledScreen
        if (arg0 == null) return OptionalInt.empty();
        if (field_7512 != field_7498) method_7346();
        // Ids run 1 to 100 from one counter for all players, unlike the game's per-player one; the
        // first is 2.
        int syncId = ++nextSyncId % 100 + 1;
        class_1703 handler = arg0.createMenu(syncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        return OptionalInt.of(syncId);
    }

    public void method_7346() {  // closeHandledScreen
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }

    public void method_17354(int arg0, class_1916 arg1, int arg2, int arg3, boolean arg4, boolean arg5) { }  // sendTradeOffers

    // --- messages, stats, misc
    public void method_7353(class_2561 arg0, boolean arg1) { }  // sendMessage
    public void method_7259(class_3445<?> arg0) { stats.merge(arg0, 1, Integer::sum); }  // incrementStat
    public void method_7281(class_2960 arg0) { stats.merge(arg0, 1, Integer::sum); }  // incrementStat
    public void method_7355() { }  // sendAbilitiesUpdate
    public void method_7350() { lastAttackedTicks = 0; }  // resetLastAttackedTicks
    public float method_7261(float arg0) {  // getAttackCooldownProgress: the ticks since the last attack over the ticks one attack takes (20 / attack speed)
        // With attack speed 4 one attack takes 5 ticks, so 2 ticks since plus 0.5 gives 0.5.
        return class_3532.method_15363((lastAttackedTicks + arg0) / (float) (20.0 / method_45325(class_5134.field_23723)), 0.0F, 1.0F);
    }
    public void method_7324(class_1297 arg0) {  // attack: the attack damage scaled by the cooldown (0.2 + 0.8 × progress²), then the cooldown starts again
        float progress = method_7261(0.5F);
        // No crits, sweeps or knockback here, unlike the game; at progress 0.5 a damage of 1 hits
        // for 0.4.
        float damage = (float) method_45325(class_5134.field_23721) * (0.2F + progress * progress * 0.8F);
        method_7350();
        arg0.method_5643(method_48923().method_48802(this), damage);
    }
    public com.mojang.datafixers.util.Either<class_2561, com.mojang.datafixers.util.Unit> method_7269(class_2338 arg0) {  // trySleep
        // Only daytime refuses here; the game also refuses a distant or obstructed bed and nearby
        // monsters.
        if (method_37908().method_8530() && !method_37908().method_8546()) return com.mojang.datafixers.util.Either.left(class_2561.method_43470("You can sleep only at night"));
        sleepingPos = arg0.method_10062();
        sleepTimer = 0;
        method_5814(arg0.method_10263() + 0.5, arg0.method_10264() + 0.5625, arg0.method_10260() + 0.5);
        return com.mojang.datafixers.util.Either.right(com.mojang.datafixers.util.Unit.INSTANCE);
    }

    @Override
    public boolean method_6113() { return sleepingPos != null; }  // isSleeping
    public int method_7297() { return sleepTimer; }  // getSleepTimer
    public void method_7358(boolean arg0, boolean arg1) { sleepingPos = null; sleepTimer = 0; }  // wakeUp
    public boolean method_21823() { return method_5715(); }  // shouldCancelInteraction
    public boolean method_7256(class_1657 arg0) { return true; }  // shouldDamagePlayer

    public boolean method_56094(class_1297 arg0, double arg1) {  // canInteractWithEntity
        double reach = method_45325(class_5134.field_47759) + arg1;
        return method_5858(arg0) <= reach * reach + 4.0;
    }

    @Override
    public void method_5773() {  // tick
        super.method_5773();
        if (method_5765() && method_5715() && !method_37908().field_9236) {  // a sneaking rider dismounts (on the server)
            method_5848();
            method_5660(false);
        }
        lastAttackedTicks++;
        itemCooldownManager.tick();
        if (sleepingPos != null && !method_37908().field_9236 && method_37908().method_8530()) method_7358(false, true);
        else if (sleepingPos != null && sleepTimer < 100) sleepTimer++;
    }

    @Override
    public void method_6007() {  // tickMovement: its head turns with its look unless it sleeps; its movement speed is its attribute's
        if (!method_6113()) field_6241 = method_36454();
        method_6125((float) method_45325(class_5134.field_23719));
        super.method_6007();
    }

    // travel: not riding, it walks by its movement input at its movement speed on its client, whose
    // moves the server's player follows (that one walks by no input of its own)
    @Override
    public void method_6091(class_243 arg0) {
        super.method_6091(method_37908().field_9236 && !method_5765() ? arg0 : class_243.field_1353);
    }

    @Override
    public boolean method_5643(class_1282 arg0, float arg1) { return super.method_5643(arg0, arg1); }  // damage

    // The player's own data lives in its own NBT beside the living entity's.
    @Override
    protected void method_5652(class_2487 arg0) { super.method_5652(arg0); }  // writeCustomDataToNbt
    @Override
    protected void method_5749(class_2487 arg0) { super.method_5749(arg0); }  // readCustomDataFromNbt
}
