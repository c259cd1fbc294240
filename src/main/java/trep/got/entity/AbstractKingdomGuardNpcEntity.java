/*
 * Turns a kingdom NPC into an armed guard whose duty role is synced to clients through tracked
 * data and saved in NBT. The constructor fills empty hand and armor slots, taking armor from
 * GotCastles for the castle and kingdom, or a fixed fallback set when none resolves. It also sets
 * every slot's drop chance to zero. When the castle changes on the server, the castle armor is
 * forced onto the armor slots again. The guard adds a melee attack goal and swaps the wander goal
 * for KingdomGuardPatrolGoal.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1352;
import net.minecraft.class_1366;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import trep.got.registry.GotCastles;

public abstract class AbstractKingdomGuardNpcEntity extends AbstractKingdomNpcEntity {
    /**
     * Stored as the enum name string; getGuardRole parses it back and treats anything unparseable
     * or not a guard duty as GUARD.
     */
    private static final class_2940<String> GUARD_ROLE = class_2945.method_12791(
            AbstractKingdomGuardNpcEntity.class,
            class_2943.field_13326
    );
    private static final String GUARD_ROLE_KEY = "gotmod.guard_role";

    protected AbstractKingdomGuardNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
        // Runs during construction, before subclass field initializers, so overrides of
        // shouldEquipHelmet and afterGuardLoadoutApplied must not rely on subclass fields.
        equipGuardLoadout();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(GUARD_ROLE, KingdomNpcRole.GUARD.name());
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        // Priority 2 ranks melee attacks ahead of the wander goal at 7 and the look goals at 8
        // added by the parent.
        this.field_6201.method_6277(2, new class_1366(this, 1.1D, false));
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return getGuardRole();
    }

    public KingdomNpcRole getGuardRole() {
        try {
            KingdomNpcRole role = KingdomNpcRole.valueOf(this.field_6011.method_12789(GUARD_ROLE));
            return role.isGuardDuty() ? role : KingdomNpcRole.GUARD;
        } catch (IllegalArgumentException ignored) {
            return KingdomNpcRole.GUARD;
        }
    }

    public void setGuardRole(KingdomNpcRole role) {
        // Null or a non-guard role is stored as GUARD, so the tracked string names a guard duty.
        this.field_6011.method_12778(GUARD_ROLE, role != null && role.isGuardDuty() ? role.name() : KingdomNpcRole.GUARD.name());
    }

    @Override
    protected class_1352 createPoiWanderGoal() {
        return new KingdomGuardPatrolGoal(this);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582(GUARD_ROLE_KEY, getGuardRole().name());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        // The parent read reapplies the saved castle through got$setCastle. On the server that
        // replaces the loaded armor with castle armor whenever one resolves.
        super.method_5749(nbt);
        // A missing key keeps the current role; an unknown name falls back to GUARD.
        if (nbt.method_10545(GUARD_ROLE_KEY)) {
            try {
                setGuardRole(KingdomNpcRole.valueOf(nbt.method_10558(GUARD_ROLE_KEY)));
            } catch (IllegalArgumentException ignored) {
                setGuardRole(KingdomNpcRole.GUARD);
            }
        }
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(class_1802.field_8371);
    }

    protected void equipGuardLoadout() {
        if (this.method_6118(class_1304.field_6173).method_7960()) {
            this.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        }
        if (this.method_6118(class_1304.field_6171).method_7960()) {
            this.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        }

        // Indices 0 to 3 of the resolved array go to the head, chest, legs and feet slots.
        class_1792[] kingdomArmor = kingdomArmor();
        if (kingdomArmor != null) {
            if (shouldEquipHelmet()) {
                equipArmorIfEmpty(class_1304.field_6169, maybeDyedArmor(class_1304.field_6169, new class_1799(kingdomArmor[0])));
            }
            equipArmorIfEmpty(class_1304.field_6174, maybeDyedArmor(class_1304.field_6174, new class_1799(kingdomArmor[1])));
            equipArmorIfEmpty(class_1304.field_6172, maybeDyedArmor(class_1304.field_6172, new class_1799(kingdomArmor[2])));
            equipArmorIfEmpty(class_1304.field_6166, maybeDyedArmor(class_1304.field_6166, new class_1799(kingdomArmor[3])));
        } else {
            if (shouldEquipHelmet()) equipArmorIfEmpty(class_1304.field_6169, new class_1799(class_1802.field_8743));
            equipArmorIfEmpty(class_1304.field_6174, new class_1799(class_1802.field_8523));
            equipArmorIfEmpty(class_1304.field_6172, new class_1799(class_1802.field_8396));
            equipArmorIfEmpty(class_1304.field_6166, new class_1799(class_1802.field_8660));
        }
        // A drop chance of zero on every slot keeps the guard's equipped gear from dropping when
        // it dies.
        for (class_1304 slot : class_1304.values()) {
            this.method_5946(slot, 0.0F);
        }
        this.method_5952(false);
        afterGuardLoadoutApplied();
    }

    @Override
    public void got$setCastle(String castleId) {
        super.got$setCastle(castleId);
        // On the server a castle change overwrites armor slots even when they are filled, unlike
        // the constructor's fill-if-empty path.
        if (!this.method_37908().method_8608()) {
            refreshCastleArmorLoadout();
        }
    }

    protected boolean shouldEquipHelmet() {
        return true;
    }

    protected void afterGuardLoadoutApplied() {
    }

    private void equipArmorIfEmpty(class_1304 slot, class_1799 stack) {
        if (this.method_6118(slot).method_7960()) {
            this.method_5673(slot, stack);
        }
    }

    // Night's Watch body armor is dyed near-black; helmets are left as they are.
    private class_1799 maybeDyedArmor(class_1304 slot, class_1799 stack) {
        // Only the identifier path is compared, so any namespace with that path gets the dye.
        if (!"the_nights_watch".equals(this.getKingdomId().method_12832())) {
            return stack;
        }
        if (slot == class_1304.field_6169) {
            return stack;
        }
        stack.method_57379(class_9334.field_49644, new class_9282(0x111111, false));
        return stack;
    }

    private class_1792[] kingdomArmor() {
        // On a client world, null is passed to the resolver.
        class_3218 world = this.method_37908() instanceof class_3218 serverWorld ? serverWorld : null;
        return GotCastles.resolveArmorForCastle(world, got$getCastle(), this.getKingdomId());
    }

    private void refreshCastleArmorLoadout() {
        class_1792[] kingdomArmor = kingdomArmor();
        // When nothing resolves, the existing armor is left as it is instead of falling back to
        // the fixed set.
        if (kingdomArmor == null) {
            return;
        }

        if (shouldEquipHelmet()) {
            this.method_5673(class_1304.field_6169, maybeDyedArmor(class_1304.field_6169, new class_1799(kingdomArmor[0])));
        }
        this.method_5673(class_1304.field_6174, maybeDyedArmor(class_1304.field_6174, new class_1799(kingdomArmor[1])));
        this.method_5673(class_1304.field_6172, maybeDyedArmor(class_1304.field_6172, new class_1799(kingdomArmor[2])));
        this.method_5673(class_1304.field_6166, maybeDyedArmor(class_1304.field_6166, new class_1799(kingdomArmor[3])));
        afterGuardLoadoutApplied();
    }
}
