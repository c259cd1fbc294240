/*
 * Makes a world-event NPC hostile. It gains a melee attack goal and a goal to strike back at
 * attackers, and on each server tick outside dialogue it may pick the nearest player within 16
 * blocks as its target. While its main hand holds a bow it also runs its own ranged routine. It
 * closes in until within 10 blocks, stands still, and fires arrows on a tick interval while the
 * target is in sight. On death it clears its target and stops moving before the usual death
 * handling.
 */
package trep.got.entity;

import net.minecraft.class_1282;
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
import net.minecraft.class_3417;

import trep.got.item.BowCombatHelper;

public abstract class AbstractHostileWorldEventNpcEntity extends AbstractWorldEventNpcEntity {
    protected AbstractHostileWorldEventNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        // Melee attack goal at priority 2 with speed 1.1; the bow routine in method_5773 runs
        // alongside it and does not remove it.
        this.field_6201.method_6277(2, new class_1366(this, 1.1D, false));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // No targeting or shooting happens on the client, during a dialogue scene or once dead.
        if (this.method_37908().method_8608() || this.isInDialogueScene() || !this.method_5805()) {
            return;
        }

        this.acquireNearbyPlayerTarget();
        class_1309 target = this.method_5968();
        if (target == null || !target.method_5805()) {
            return;
        }

        if (this.usesBowLoadout()) {
            this.tickBowCombat(target);
        }
    }

    protected boolean usesBowLoadout() {
        return BowCombatHelper.isBow(this.method_6118(class_1304.field_6173));
    }

    protected boolean isHostileToPlayers() {
        return true;
    }

    private void acquireNearbyPlayerTarget() {
        // The search runs only when hostile, without a target and on every tenth tick, so at most
        // twice per second.
        if (!this.isHostileToPlayers() || this.method_5968() != null || this.field_6012 % 10 != 0) {
            return;
        }

        class_1657 nearestPlayer = this.method_37908().method_18460(this, 16.0D);
        if (nearestPlayer != null && nearestPlayer.method_5805()) {
            this.method_5980(nearestPlayer);
        }
    }

    private void tickBowCombat(class_1309 target) {
        // Turns the head toward the target by at most 30 degrees per tick on each axis.
        this.method_5988().method_6226(target, 30.0F, 30.0F);

        double distanceSq = this.method_5858(target);
        // 100 is 10 blocks squared: a target 12 blocks away (144) is chased at speed 1.05, while
        // one at 8 blocks (64) makes the NPC stop and shoot.
        if (distanceSq > 100.0D) {
            this.method_5942().method_6335(target, 1.05D);
            return;
        }

        this.method_5942().method_6340();
        class_1799 bow = this.method_6118(class_1304.field_6173);
        // Without line of sight no arrow is fired, but the NPC still stays stopped.
        if (!this.method_6057(target)) {
            return;
        }

        // The base of 20 ticks is adjusted for the held bow by BowCombatHelper, and a shot fires
        // when the tick count is a multiple of the result.
        int intervalTicks = BowCombatHelper.getAttackIntervalTicks(bow, this.getBowAttackBaseIntervalTicks());
        if (this.field_6012 % intervalTicks == 0) {
            this.shootAt(target);
        }
    }

    protected int getBowAttackBaseIntervalTicks() {
        return 20;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        this.method_5980(null);
        this.method_5942().method_6340();
        super.method_6078(damageSource);
    }

    private void shootAt(class_1309 target) {
        if (!this.method_5805()) {
            return;
        }

        class_1799 bow = this.method_6118(class_1304.field_6173);
        // Only items of class_1753 fire here, whatever BowCombatHelper.isBow accepted earlier.
        if (!(bow.method_7909() instanceof class_1753)) {
            return;
        }

        class_1667 arrow = new class_1667(this.method_37908(), this, new class_1799(class_1802.field_8107), bow);
        BowCombatHelper.applyProjectileModifiers(bow, arrow);
        double dx = target.method_23317() - this.method_23317();
        double dz = target.method_23321() - this.method_23321();
        // Aims at one third of the target's height and raises the aim 0.2 per block of horizontal
        // distance to offset drop; at 10 blocks that adds 2.0.
        double dy = target.method_23323(0.3333333333333333D) - arrow.method_23318() + Math.sqrt(dx * dx + dz * dz) * 0.2D;
        // Launch speed 1.6 and spread 12.
        arrow.method_7485(dx, dy, dz, 1.6F, 12.0F);
        this.method_37908().method_8649(arrow);
        // The sound pitch varies randomly from 0.8 up to just under 1.2.
        this.method_5783(class_3417.field_14633, 1.0F, 0.8F + this.method_59922().method_43057() * 0.4F);
    }
}
