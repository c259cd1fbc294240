/*
 * Hired troop whose troop definition can forbid kingdoms: players of a forbidden kingdom get no
 * dialogue and become its only targets. On the server, each tick drops targets that are not living
 * forbidden-kingdom players. Every 10 ticks it seeks the nearest such player in sight. A main-hand
 * bow adds its own aiming and firing, and every 20 ticks GotTroops may expire the troop. Death,
 * removal and expiry all discard a ridden PartyHorseEntity.
 */
package trep.got.entity;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1366;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

import trep.got.character.PlayerCharacterHolder;
import trep.got.item.BowCombatHelper;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.GotTroops;

public final class HireableUnitEntity extends DynamicTroopEntity {
    /**
     * Changing this key makes saved entities load with the default of -1.
     */
    private static final String SPAWN_DAY_KEY = "gotmod.hireable_spawn_day";

    private long spawnDay = -1L;

    public HireableUnitEntity(class_1299<? extends HireableUnitEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        // Adds melee chase at speed 1.1 and retaliation targeting; the tick method still clears
        // any target that is not a forbidden-kingdom player.
        this.field_6201.method_6277(2, new class_1366(this, 1.1D, false));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public boolean beginDialogue(class_3222 player) {
        // A null player, or one of a forbidden kingdom, gets no dialogue; forceBeginDialogue
        // applies the same gate.
        if (!this.canInteractWith(player)) {
            return false;
        }
        return super.beginDialogue(player);
    }

    @Override
    public boolean forceBeginDialogue(class_3222 player) {
        if (!this.canInteractWith(player)) {
            return false;
        }
        return super.forceBeginDialogue(player);
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(class_1802.field_8687);
    }

    public long getSpawnDay() {
        return this.spawnDay;
    }

    public void setSpawnDay(long spawnDay) {
        this.spawnDay = spawnDay;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Targeting, bow combat and expiry run only in a server world.
        if (!(this.method_37908() instanceof class_3218 serverWorld)) {
            return;
        }
        if (this.field_6012 % 10 == 0) {
            this.acquireRestrictedKingdomTarget();
        }
        // Dead targets are cleared every tick, and so is any target that is not a
        // forbidden-kingdom player, retaliation targets included.
        class_1309 target = this.method_5968();
        if (target != null && (!target.method_5805() || !this.isBlockedTarget(target))) {
            this.method_5980(null);
            target = null;
        }
        if (target != null && this.usesBowLoadout()) {
            this.tickBowCombat(target);
        }
        if (this.field_6012 % 20 != 0) {
            return;
        }
        // The mount is discarded first so the horse is not left behind.
        if (GotTroops.shouldExpireHireable(serverWorld, this)) {
            this.discardMount();
            this.method_31472();
        }
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        this.discardMount();
        super.method_6078(damageSource);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        this.discardMount();
        super.method_5650(reason);
    }

    public void discardMount() {
        // Skipped on the client; a vehicle of any other type is left in place.
        if (!this.method_37908().method_8608() && this.method_5854() instanceof PartyHorseEntity horse) {
            horse.method_31472();
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10544(SPAWN_DAY_KEY, this.spawnDay);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // A missing key keeps the current value, which is -1 for a new entity.
        if (nbt.method_10545(SPAWN_DAY_KEY)) {
            this.spawnDay = nbt.method_10537(SPAWN_DAY_KEY);
        }
    }

    private boolean canInteractWith(class_3222 player) {
        return player != null && !this.isBlockedKingdom(player);
    }

    private boolean isBlockedKingdom(class_3222 player) {
        if (player == null) {
            return false;
        }
        DynamicTroopDefinition definition = this.getTroopDefinition();
        // Without a definition no kingdom is blocked, so dialogue is open and no kingdom targeting
        // happens.
        if (definition == null) {
            return false;
        }
        // Every server player must implement PlayerCharacterHolder, or this cast throws.
        String kingdomId = ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
        return !definition.canBeHiredByKingdom(kingdomId);
    }

    private boolean isBlockedTarget(class_1309 target) {
        if (target instanceof class_3222 player) {
            return this.isBlockedKingdom(player);
        }
        return false;
    }

    private void acquireRestrictedKingdomTarget() {
        DynamicTroopDefinition definition = this.getTroopDefinition();
        // With no forbidden kingdoms, or during a dialogue scene, the current target is left
        // untouched.
        if (definition == null || !definition.hasDisallowedHireKingdoms() || this.isInDialogueScene()) {
            return;
        }

        class_1309 currentTarget = this.method_5968();
        // A living, visible forbidden-kingdom target is kept, so the troop does not switch between
        // players.
        if (currentTarget != null && currentTarget.method_5805() && this.isBlockedTarget(currentTarget) && this.method_6057(currentTarget)) {
            return;
        }

        // Otherwise the target is cleared first, so losing sight of a player drops it even when no
        // replacement is found.
        this.method_5980(null);
        // Only the single nearest player within 16 blocks is checked, so a nearer allowed player
        // hides a farther forbidden one.
        class_1657 nearestPlayer = this.method_37908().method_18460(this, 16.0D);
        if (nearestPlayer instanceof class_3222 serverPlayer
                && serverPlayer.method_5805()
                && this.isBlockedKingdom(serverPlayer)
                && this.method_6057(serverPlayer)) {
            this.method_5980(serverPlayer);
        }
    }

    private boolean usesBowLoadout() {
        return BowCombatHelper.isBow(this.method_6118(class_1304.field_6173));
    }

    private void tickBowCombat(class_1309 target) {
        this.method_5988().method_6226(target, 30.0F, 30.0F);
        double distanceSq = this.method_5858(target);
        // 100 is 10 blocks squared: beyond 10 blocks the troop walks toward the target at speed
        // 1.05 and does not shoot that tick.
        if (distanceSq > 100.0D) {
            this.method_5942().method_6335(target, 1.05D);
            return;
        }

        this.method_5942().method_6340();
        class_1799 bow = this.method_6118(class_1304.field_6173);
        if (!this.method_6057(target)) {
            return;
        }
        // Fires when age is a multiple of the interval BowCombatHelper gives for this bow, with 20
        // passed in; an interval of 20 means one arrow per 20 ticks.
        if (this.field_6012 % BowCombatHelper.getAttackIntervalTicks(bow, 20) != 0) {
            return;
        }
        this.shootAt(target);
    }

    private void shootAt(class_1309 target) {
        class_1799 bow = this.method_6118(class_1304.field_6173);
        if (!(bow.method_7909() instanceof class_1753)) {
            return;
        }

        // A fresh arrow stack is created, so nothing is taken from an inventory here.
        class_1667 arrow = new class_1667(this.method_37908(), this, new class_1799(class_1802.field_8107), bow);
        BowCombatHelper.applyProjectileModifiers(bow, arrow);

        double dx = target.method_23317() - this.method_23317();
        double dz = target.method_23321() - this.method_23321();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Aims at a third of the target's height, raised by 0.2 per block of horizontal distance:
        // at 10 blocks away, 2.0 is added.
        double dy = target.method_23323(1.0D / 3.0D) - arrow.method_23318() + horizontalDistance * 0.2D;

        arrow.method_7485(dx, dy, dz, 1.6F, 12.0F);
        this.method_37908().method_8649(arrow);
        this.method_5783(class_3417.field_14633, 1.0F, 0.8F + this.method_59922().method_43057() * 0.4F);
    }
}
