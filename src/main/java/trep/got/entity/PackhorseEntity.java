/*
 * A horse-type mount that will not be ridden by players with fewer than 20 Riding skill points.
 * Its stats are set once within a fixed range, either by a random roll on its first server tick or
 * from its parents when bred. A flag saved under its own NBT key stops the stats from being rolled
 * again after the horse is reloaded.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1496;
import net.minecraft.class_1500;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public final class PackhorseEntity extends class_1500 {
    private static final String STATS_INITIALIZED_KEY = "gotmod.mount_stats_initialized";
    private static final GotMountStats.StatRange STATS =
            new GotMountStats.StatRange(0.15D, 0.21D, 0.5D, 0.75D, 22.0D, 32.0D);
    private boolean got$statsInitialized;

    public PackhorseEntity(class_1299<? extends PackhorseEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The hint is sent only where method_8608 is false. The same result is returned on both
        // sides, so the parent interaction never runs for an unskilled player.
        if (this.got$lacksRequiredRidingSkill(player, hand)) {
            if (!this.method_37908().method_8608()) {
                player.method_7353(class_2561.method_43470("Requires Riding 20"), true);
            }
            return class_1269.field_5812;
        }
        return super.method_5992(player, hand);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Runs after the parent tick. The flag limits the roll to once, and a bred foal sets the
        // flag earlier, so it skips the roll.
        if (!this.method_37908().method_8608() && !this.got$statsInitialized) {
            this.got$initializeRandomStats();
        }
    }

    void got$initializeRandomStats() {
        GotMountStats.applyRandomizedStats(this, STATS);
        this.got$statsInitialized = true;
    }

    void got$initializeBredStats(class_1496 firstParent, class_1496 secondParent) {
        GotMountStats.applyBredStats(this, firstParent, secondParent, STATS);
        this.got$statsInitialized = true;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556(STATS_INITIALIZED_KEY, this.got$statsInitialized);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // An entity saved without this key loads with the flag off and gets rolled on its next
        // server tick.
        this.got$statsInitialized = nbt.method_10577(STATS_INITIALIZED_KEY);
    }

    private boolean got$lacksRequiredRidingSkill(class_1657 player, class_1268 hand) {
        // Any of these three checks lets the player through without a skill check.
        if (player.method_21823() || this.method_6109() || this.method_6481(player.method_5998(hand))) {
            return false;
        }
        if (!(player instanceof PlayerSkillHolder skillHolder)) {
            // A player without a skill profile is always refused.
            return true;
        }
        int ridingPoints = skillHolder.got$getSkillProfile().get(SkillAttributeType.RIDING).getPoints();
        // For example, 19 points are refused and 20 are allowed.
        return ridingPoints < 20;
    }

    public class_1924 method_48926() {
        return super.method_37908();
    }
}
