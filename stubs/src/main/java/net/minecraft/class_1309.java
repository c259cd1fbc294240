// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

// yarn: entity/LivingEntity: health, attributes, equipment, effects and the used item. Damage, less
// what its armour stops (DamageUtil), takes health; at zero health the entity dies (onDeath) and is
// removed on its next tick. Damage from a living attacker records it (setAttacker).
// Sprinting raises its movement speed by 30%. It travels by its movement input at its movement speed.
public abstract class class_1309 extends class_1297 {
    public final class_8080 field_42108 = new class_8080();  // limbAnimator
    public float field_6212;  // sidewaysSpeed
    public float field_6250;  // forwardSpeed
    public boolean field_6282;  // jumping
    public float field_6283;  // bodyYaw
    public float field_6220;  // prevBodyYaw
    public float field_6241;  // headYaw
    public float field_6259;  // prevHeadYaw
    public int field_6235;  // hurtTime
    public float field_6251;  // handSwingProgress
    public int field_6279;  // handSwingTicks
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<Object, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1304, class_1799> lastEquipment = new EnumMap<>(class_1304.class);
    private float health;
    private float movementSpeed;
    private boolean dead;
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;
    private class_1309 attacker;
    private int lastAttackedTime;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = type == null ? null : class_5132.getDefaults(type);
        if (defaults != null) defaults.getBaseValues().forEach((attribute, base) -> method_5996(attribute).method_6192(base));
        this.health = method_6063();
    }

    @Override
    protected void method_5693(class_2945.class_9222 arg0) { }  // initDataTracker

    @Override
    protected void method_5652(class_2487 arg0) { arg0.method_10548("Health", health); }  // writeCustomDataToNbt

    @Override
    protected void method_5749(class_2487 arg0) { if (arg0.method_10573("Health", 99)) health = arg0.method_10583("Health"); }  // readCustomDataFromNbt

    // --- attributes and health
    public class_1324 method_5996(class_6880<class_1320> arg0) { return attributes.computeIfAbsent(arg0, class_1324::new); }  // getAttributeInstance
    public double method_45325(class_6880<class_1320> arg0) { return method_5996(arg0).getValue(); }  // getAttributeValue
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }  // getMaxHealth
    public float method_6032() { return health; }  // getHealth
    public void method_6033(float arg0) { health = class_3532.method_15363(arg0, 0.0F, method_6063()); }  // setHealth
    public void method_6025(float arg0) { if (health > 0.0F) method_6033(health + arg0); }  // heal
    public void method_6125(float arg0) { movementSpeed = arg0; }  // setMovementSpeed
    public float method_6029() { return movementSpeed; }  // getMovementSpeed
    private static final class_2960 SPRINTING_SPEED_BOOST = class_2960.method_60656("sprinting");

    @Override
    public void method_5728(boolean arg0) {  // setSprinting: sprinting raises the movement speed by 30% (a multiply-total modifier)
        super.method_5728(arg0);
        method_5996(class_5134.field_23719).method_6200(SPRINTING_SPEED_BOOST);
        if (arg0) method_5996(class_5134.field_23719).method_26837(new class_1322(SPRINTING_SPEED_BOOST, 0.3, class_1322.class_1323.field_6331));
    }

    public boolean isDead() { return dead || health <= 0.0F; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }  // isAlive

    @Override
    public boolean method_5863() { return !method_31481(); }  // canHit

    @Override
    public boolean method_5643(class_1282 arg0, float arg1) {  // damage
        // No invulnerability window here, so every hit lands in full; Minecraft briefly ignores
        // further damage that is not above the last amount.
        if (method_5679(arg0) || isDead()) return false;
        if (arg0.method_5529() instanceof class_1309 living) method_6015(living);
        method_6033(health - method_6132(arg0, arg1));
        field_6235 = 10;
        if (health <= 0.0F) {
            dead = true;
            method_6078(arg0);
        }
        return true;
    }

    protected float method_6132(class_1282 arg0, float arg1) {  // applyArmorToDamage: what the armour and its toughness let through
        return class_1280.method_5496(this, arg1, arg0, (float) method_45325(class_5134.field_23724), (float) method_45325(class_5134.field_23725));
    }

    public void method_6078(class_1282 arg0) {  // onDeath (on the server, Fabric API's kill and death events fire)
        dead = true;
        if (method_37908() instanceof class_3218 world) {
            if (arg0.method_5529() != null) {
                net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(world, arg0.method_5529(), this);
            }
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, arg0);
        }
    }

    // who struck it last, and when (its age); forgotten once dead or after 100 ticks
    public void method_6015(class_1309 arg0) { attacker = arg0; lastAttackedTime = field_6012; }  // setAttacker
    public class_1309 method_6065() { return attacker != null && attacker.method_5805() && field_6012 - lastAttackedTime <= 100 ? attacker : null; }  // getAttacker
    public int method_6117() { return lastAttackedTime; }  // getLastAttackedTime

    public boolean method_6121(class_1297 arg0) {  // tryAttack
        return arg0.method_5643(method_48923().method_48812(this), (float) method_45325(class_5134.field_23721));
    }

    // --- effects
    public boolean method_6092(class_1293 arg0) { effects.put(arg0.getEffectType(), arg0); return true; }  // addStatusEffect
    public boolean method_6059(class_6880<?> arg0) { return effects.containsKey(arg0); }  // hasStatusEffect

    // --- equipment and hands
    public class_1799 method_6118(class_1304 arg0) { return equipment.getOrDefault(arg0, class_1799.field_8037); }  // getEquippedStack
    public void method_5673(class_1304 arg0, class_1799 arg1) { equipment.put(arg0, arg1); }  // equipStack

    // getEquipmentChanges: each slot whose stack differs from the one last seen loses the old
    // stack's modifiers for that slot and gains the new one's (the client's own copy too, as the
    // server's attribute sync would give it)
    private Map<class_1304, class_1799> method_30129() {
        Map<class_1304, class_1799> changes = new EnumMap<>(class_1304.class);
        for (class_1304 slot : class_1304.values()) {
            class_1799 old = lastEquipment.getOrDefault(slot, class_1799.field_8037), stack = method_6118(slot);
            if (stack.method_7960() ? old.method_7960() : class_1799.method_31577(old, stack)) continue;
            old.method_57354(slot, (attribute, modifier) -> method_5996(attribute).method_6200(modifier.comp_2447()));
            class_1799 now = stack.method_7972();  // an empty stack copies to EMPTY, which adds nothing
            now.method_57354(slot, (attribute, modifier) -> method_5996(attribute).method_26837(modifier));
            lastEquipment.put(slot, now);
            changes.put(slot, now);
        }
        return changes;
    }

    public class_1304 method_56079(class_1268 arg0) { return arg0 == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171; }  // getSlotForHand
    public class_1799 method_5998(class_1268 arg0) { return method_6118(method_56079(arg0)); }  // getStackInHand
    public void setStackInHand(class_1268 hand, class_1799 stack) { method_5673(method_56079(hand), stack); }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }  // getMainHandStack
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }  // getOffHandStack
    /**
     * Always the right arm here.
     */
    public class_1306 method_6068() { return class_1306.RIGHT; }  // getMainArm
    public class_1799 method_59958() { return method_6047(); }  // getWeaponStack
    public class_1799 method_18808(class_1799 arg0) { return class_1799.field_8037; }  // getProjectileType
    public void method_6104(class_1268 arg0) { method_23667(arg0, false); }  // swingHand
    public void method_23667(class_1268 arg0, boolean arg1) { field_6279 = 0; field_6251 = 0.0F; }  // swingHand

    public void method_6019(class_1268 arg0) {  // setCurrentHand
        class_1799 stack = method_5998(arg0);
        if (stack.method_7960() || method_6115()) return;
        activeHand = arg0;
        activeItem = stack;
        itemUseTimeLeft = stack.method_7935(this);
    }

    public class_1799 method_18866(class_1937 arg0, class_1799 arg1, class_4174 arg2) {  // eatFood: on the server each effect of the food is rolled by its chance; one is used up
        if (!arg0.field_9236) {
            for (class_4174.class_9423 entry : arg2.comp_2495()) {
                if (method_59922().method_43057() < entry.comp_2497()) method_6092(new class_1293(entry.comp_2496()));
            }
        }
        arg1.method_57008(1, this);
        return arg1;
    }

    public boolean method_6115() { return !activeItem.method_7960(); }  // isUsingItem
    public class_1799 method_6030() { return activeItem; }  // getActiveItem
    public class_1268 method_6058() { return activeHand; }  // getActiveHand
    public int method_6014() { return itemUseTimeLeft; }  // getItemUseTimeLeft

    public void method_6075() {  // stopUsingItem: the item in use is let go (a drawn bow fires) and use ends
        if (!activeItem.method_7960()) activeItem.method_7909().method_7840(activeItem, method_37908(), this, itemUseTimeLeft);
        clearActiveItem();
    }

    private void clearActiveItem() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    // --- riding: a rider that gets off on the server stands where its old vehicle says
    @Override
    public void method_5848() {  // stopRiding
        class_1297 vehicle = method_5854();
        super.method_5848();
        if (vehicle != null && !method_37908().field_9236) method_6038(vehicle);
    }

    public void method_6038(class_1297 arg0) {  // onDismounted
        if (method_31481() || arg0.method_31481()) return;
        class_243 spot = arg0.method_24829(this);
        method_33567(spot.field_1352, spot.field_1351, spot.field_1350);
    }

    // --- state and look
    public boolean method_6109() { return false; }  // isBaby
    /**
     * These always give false here, whatever the entity is doing.
     */
    public boolean method_6113() { return false; }  // isSleeping
    public boolean method_6128() { return false; }  // isFallFlying
    /**
     * Only the worlds are compared here; Minecraft also needs a clear line of sight.
     */
    public boolean method_6057(class_1297 arg0) { return arg0.method_37908() == method_37908(); }  // canSee
    public void method_29242(boolean arg0) { }  // updateLimbs
    /**
     * Null here; Minecraft's defaults are the generic hurt and death sounds.
     */
    protected class_3414 method_6011(class_1282 arg0) { return null; }  // getHurtSound
    protected class_3414 method_6002() { return null; }  // getDeathSound
    protected class_243 method_49482(class_1657 arg0, class_243 arg1) { return arg1; }  // getControlledMovementInput
    protected float method_49485(class_1657 arg0) { return movementSpeed; }  // getSaddledSpeed

    @Override
    public float method_43078() { return field_6283; }  // getBodyYaw
    @Override
    public void method_5636(float arg0) { field_6283 = arg0; }  // setBodyYaw
    @Override
    public float method_5791() { return field_6241; }  // getHeadYaw
    @Override
    public void method_5847(float arg0) { field_6241 = arg0; }  // setHeadYaw

    // --- ticking: changed equipment swaps its attribute modifiers, effects run down, the used item
    // counts down, then movement
    @Override
    public void method_5773() {  // tick
        super.method_5773();
        method_30129();
        field_6220 = field_6283;
        field_6259 = field_6241;
        if (isDead()) {
            // Removed on the next tick here; Minecraft first plays a 20-tick death animation.
            if (!(this instanceof class_1657)) method_5650(class_1297.class_5529.KILLED);
            return;
        }
        if (field_6235 > 0) field_6235--;
        effects.values().removeIf(e -> !e.tick());
        if (method_6115()) {
            activeItem.method_7909().method_7852(method_37908(), this, activeItem, itemUseTimeLeft);
            if (--itemUseTimeLeft <= 0) {
                class_1799 result = activeItem.method_7910(method_37908(), this);
                if (result != activeItem) setStackInHand(activeHand, result);
                clearActiveItem();
            }
        }
        method_6007();
    }

    public void method_6007() {  // tickMovement
        method_6091(new class_243(field_6212, 0.0, field_6250));
    }

    // travel: the movement input at the movement speed, turned to its yaw, adds to the velocity; it
    // moves by the velocity, which is then spent
    public void method_6091(class_243 arg0) {
        // No gravity or friction here, and the velocity is zeroed after each move.
        method_5724(method_6029(), arg0);
        class_243 v = method_18798();
        if (v.method_1027() > 0.0) {
            method_5784(class_1313.field_6308, v);
            method_18799(class_243.field_1353);
        }
    }
}
