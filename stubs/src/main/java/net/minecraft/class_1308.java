// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/mob/MobEntity: goals (set up by initGoals on the server), navigation, look control,
// target. Each tick runs the goal selectors, then the navigation, then mobTick.
public abstract class class_1308 extends class_1309 implements class_8152, class_9460, class_9817 {
    public final class_1355 field_6201 = new class_1355();  // goalSelector
    public final class_1355 field_6185 = new class_1355();  // targetSelector
    private final class_1408 navigation;
    private final class_1333 lookControl;
    private class_1309 target;
    private class_1297 leashHolder;
    private boolean persistent, canPickUpLoot;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.navigation = new class_1408(this);
        this.lookControl = new class_1333(this);
        if (world != null && !world.field_9236) method_5959();
    }

    public static class_5132.class_5133 method_26828() {  // createMobAttributes
        return new class_5132.class_5133().add(class_5134.field_23716).add(class_5134.field_23719).add(class_5134.field_23724)
                .add(class_5134.field_23725).add(class_5134.field_23718).method_26868(class_5134.field_23717, 16.0).add(class_5134.field_23722);
    }

    /**
     * Always true here; Minecraft also needs the block below to allow spawning, unless a spawner
     * spawns it.
     */
    public static boolean method_20636(class_1299<? extends class_1308> arg0, class_1936 arg1, class_3730 arg2, class_2338 arg3, class_5819 arg4) { return true; }  // canMobSpawn

    protected void method_5959() { }  // initGoals
    protected void method_5958() { }  // mobTick
    public class_1408 method_5942() { return navigation; }  // getNavigation
    public class_1333 method_5988() { return lookControl; }  // getLookControl
    public class_1309 method_5968() { return target; }  // getTarget
    public void method_5980(class_1309 arg0) { target = arg0; }  // setTarget
    public void method_5951(class_1297 arg0, float arg1, float arg2) { lookControl.method_6226(arg0, arg1, arg2); }  // lookAtEntity
    /**
     * A fixed 2.5-block reach here; Minecraft compares the mob's attack box with the target's
     * hitbox.
     */
    public boolean method_42150(class_1309 arg0) { return method_5858(arg0) <= 6.25; }  // isInAttackRange (2.5 blocks)
    public void method_5971() { persistent = true; }  // setPersistent
    public void method_5952(boolean arg0) { canPickUpLoot = arg0; }  // setCanPickUpLoot
    public void method_5983() { }  // onEatingGrass
    public void method_5946(class_1304 arg0, float arg1) { }  // setEquipmentDropChance
    public class_1297 method_60952() { return leashHolder; }  // getLeashHolder
    public void method_60970() { leashHolder = null; }  // detachLeash
    protected class_3414 method_5994() { return null; }  // getAmbientSound

    public class_1315 method_5943(class_5425 arg0, class_1266 arg1, class_3730 arg2, class_1315 arg3) { return arg3; }  // initialize

    public class_1269 method_5992(class_1657 arg0, class_1268 arg1) { return class_1269.field_5811; }  // interactMob

    @Override
    public class_1269 method_5688(class_1657 arg0, class_1268 arg1) { return method_5992(arg0, arg1); }  // interact

    @Override
    public void method_6007() {  // tickMovement
        if (method_37908() != null && !method_37908().field_9236) {
            field_6185.tick();
            field_6201.tick();
            navigation.tick();
            method_5958();
        }
        super.method_6007();
    }

    @Override
    public boolean method_6121(class_1297 arg0) { return super.method_6121(arg0); }  // tryAttack
}
