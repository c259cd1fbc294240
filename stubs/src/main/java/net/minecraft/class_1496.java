// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.UUID;

// yarn: entity/passive/AbstractHorseEntity: tame state, owner, temper and an inventory (slot 0
// saddle, slot 1 armor, then chest slots). A click first uses the held item on the horse (a saddle
// saddles a tamed one), else takes the player on its back; ridden untamed, it may bond with the
// rider or throw them off. The rider controls a saddled horse: it turns with the rider and travels
// by their movement input.
public abstract class class_1496 extends class_1429 implements class_7248, class_5146, class_6025 {
    protected class_1277 items;
    private boolean tame;
    private UUID ownerUuid;
    private int temper;

    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
        this.items = new class_1277(getInventorySize());
    }

    protected int getInventorySize() { return 2; }

    public static class_5132.class_5133 method_26899() {  // createBaseHorseAttributes
        return class_1308.method_26828().method_26868(class_5134.field_23728, 0.7).method_26868(class_5134.field_23716, 53.0).method_26868(class_5134.field_23719, 0.225);
    }

    public class_1263 method_56680() { return items; }  // getInventory
    public boolean method_6727() { return tame; }  // isTame
    public void method_6766(boolean arg0) { tame = arg0; }  // setTame
    public UUID method_6139() { return ownerUuid; }  // getOwnerUuid
    public void method_6732(UUID arg0) { ownerUuid = arg0; }  // setOwnerUuid
    public class_1924 method_48926() { return method_37908(); }  // getWorld
    public int getTemper() { return temper; }
    public void method_6749(int arg0) { temper = arg0; }  // setTemper
    public int method_6755() { return 100; }  // getMaxTemper
    public int method_6745(int arg0) { temper = Math.max(0, Math.min(temper + arg0, method_6755())); return temper; }  // addTemper

    public boolean method_6752(class_1657 arg0) {  // bondWithPlayer: the rider becomes its owner
        method_6732(arg0.method_5667());
        method_6766(true);
        return true;
    }

    public void method_6726(class_1657 arg0) { if (!method_37908().field_9236) arg0.method_5804(this); }  // putPlayerOnBack
    public boolean method_6765() { return method_5805() && !method_6109() && tame; }  // canBeSaddled
    public boolean method_6725() { return !items.method_5438(0).method_7960(); }  // isSaddled
    public void method_6576(class_1799 arg0, class_3419 arg1) { items.method_5447(0, arg0); }  // saddle
    public void method_6722(class_1657 arg0) { }  // openInventory: no screen (the mod opens no horse's)
    public boolean method_6481(class_1799 arg0) { return false; }  // isBreedingItem

    @Override
    public class_1269 method_5992(class_1657 arg0, class_1268 arg1) {  // interactMob: sneaking opens a tamed horse's inventory; else the held item is used on it, and if that passes it takes the player on its back
        if (method_5782() || method_6109()) return super.method_5992(arg0, arg1);
        if (tame && arg0.method_21823()) {
            method_6722(arg0);
            return class_1269.field_5812;
        }
        class_1799 held = arg0.method_5998(arg1);
        class_1269 used = held.method_7960() ? class_1269.field_5811 : held.method_7909().method_7847(held, arg0, this, arg1);
        if (used == class_1269.field_5812 || used == class_1269.field_21466) return used;
        method_6726(arg0);
        return class_1269.field_5812;
    }

    @Override
    public class_1309 method_5642() {  // getControllingPassenger
        return method_6725() && method_31483() instanceof class_1657 player ? player : null;
    }

    protected class_241 method_49489(class_1309 arg0) { return new class_241(arg0.method_36455() * 0.5F, arg0.method_36454()); }  // getControlledRotation

    /**
     * Backward input keeps its full strength here; Minecraft quarters it.
     */
    @Override
    protected class_243 method_49482(class_1657 arg0, class_243 arg1) { return new class_243(arg0.field_6212 * 0.5F, 0.0, arg0.field_6250); }  // getControlledMovementInput

    @Override
    protected float method_49485(class_1657 arg0) { return (float) method_45325(class_5134.field_23719); }  // getSaddledSpeed

    @Override
    protected void method_5652(class_2487 arg0) {
        super.method_5652(arg0);
        arg0.method_10556("Tame", tame);
        arg0.method_10569("Temper", temper);
        if (ownerUuid != null) arg0.method_25927("Owner", ownerUuid);
    }

    @Override
    protected void method_5749(class_2487 arg0) {
        super.method_5749(arg0);
        tame = arg0.method_10577("Tame");
        temper = arg0.method_10550("Temper");
        if (arg0.method_25928("Owner")) ownerUuid = arg0.method_25926("Owner");
    }

    @Override
    public void method_6091(class_243 arg0) {  // travel: a controlling player turns it and drives it with their movement input at its saddled speed
        if (!(method_5642() instanceof class_1657 player)) {
            super.method_6091(arg0);
            return;
        }
        class_241 rotation = method_49489(player);
        method_36457(rotation.x);
        method_36456(rotation.y);
        method_5636(rotation.y);
        method_5847(rotation.y);
        class_243 input = method_49482(player, new class_243(player.field_6212, 0.0, player.field_6250));
        double speed = method_49485(player), yaw = Math.toRadians(rotation.y);
        double x = input.field_1352 * Math.cos(yaw) - input.field_1350 * Math.sin(yaw), z = input.field_1350 * Math.cos(yaw) + input.field_1352 * Math.sin(yaw);
        // Moves only by the input, with no jumping, unlike Minecraft, where the rider can make a
        // horse jump.
        if (x != 0.0 || z != 0.0) method_5784(class_1313.field_6308, new class_243(x * speed, 0.0, z * speed));
    }

    @Override
    public void method_5773() {  // tick: an untamed horse with a rider, one tick in 50, bonds with them if a draw under its max temper falls below its temper, else gains 5 temper and throws them off
        super.method_5773();
        class_5819 random = method_37908().field_9229;
        if (!method_37908().field_9236 && !tame && method_31483() instanceof class_1657 rider && random.method_43048(50) == 0) {
            if (random.method_43048(method_6755()) < temper) {
                method_6752(rider);
            } else {
                method_6745(5);
                method_5772();
            }
        }
    }
}
