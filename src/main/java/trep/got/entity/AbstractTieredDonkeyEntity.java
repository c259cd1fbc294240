/*
 * Donkey-type mount base (a class_1495) that gates interaction behind a riding skill and rolls
 * stats once from a subclass-supplied GotMountStats.StatRange. Random stats come on the first
 * server tick unless a flag saved under STATS_INITIALIZED_KEY is already set. Bred children get
 * stats from both parents at creation, and setting the flag then stops a reroll. A horse partner
 * that is not a class_1495 yields a PackhorseEntity, and any other partner yields a
 * GotDonkeyEntity.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1495;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import trep.got.registry.GotEntities;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public abstract class AbstractTieredDonkeyEntity extends class_1495 {
    /**
     * Same key string as in AbstractTieredHorseEntity.
     */
    private static final String STATS_INITIALIZED_KEY = "gotmod.mount_stats_initialized";

    private boolean got$statsInitialized;

    protected AbstractTieredDonkeyEntity(class_1299<? extends class_1495> entityType, class_1937 world) {
        super(entityType, world);
    }

    protected abstract GotMountStats.StatRange got$getStatRange();

    protected int got$getRidingRequirement() {
        // Default requirement of 10 riding points for subclasses that do not override it; 0 also
        // lets players who are not a PlayerSkillHolder interact.
        return 10;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The message is sent only when method_8608 is false, but field_5812 is returned whenever
        // the check fails, so neither case reaches super.method_5992.
        if (this.got$lacksRequiredRidingSkill(player, hand)) {
            if (!this.method_37908().method_8608()) {
                player.method_7353(class_2561.method_43470("Requires Riding " + this.got$getRidingRequirement()), true);
            }
            return class_1269.field_5812;
        }
        return super.method_5992(player, hand);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Stats are rolled on the first server tick, not in the constructor, so an entity whose
        // flag was restored by method_5749, or a bred child already set up, keeps its stats.
        if (!this.method_37908().method_8608() && !this.got$statsInitialized) {
            this.got$initializeRandomStats();
        }
    }

    protected void got$initializeRandomStats() {
        GotMountStats.applyRandomizedStats(this, this.got$getStatRange());
        this.got$statsInitialized = true;
    }

    protected void got$initializeBredStats(class_1496 firstParent, class_1496 secondParent) {
        GotMountStats.applyBredStats(this, firstParent, secondParent, this.got$getStatRange());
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
        // When this reads false, the next server tick rolls new random stats over whatever
        // super.method_5749 restored.
        this.got$statsInitialized = nbt.method_10577(STATS_INITIALIZED_KEY);
    }

    @Override
    public class_1296 method_5613(class_3218 serverWorld, class_1296 passiveEntity) {
        // A class_1496 partner that is not a class_1495 yields a PackhorseEntity, with this donkey
        // as first parent and the horse as second.
        if (passiveEntity instanceof class_1496 horsePartner && !(passiveEntity instanceof class_1495)) {
            PackhorseEntity child = GotEntities.PACKHORSE.method_5883(serverWorld);
            if (child != null) {
                child.got$initializeBredStats(this, horsePartner);
            }
            // A null from method_5883 is returned as is, with no stats applied.
            return child;
        }

        // Otherwise a GotDonkeyEntity is made; a partner that is not a class_1496 is replaced by
        // this donkey, which is then passed as both parents.
        GotDonkeyEntity child = GotEntities.GOT_DONKEY.method_5883(serverWorld);
        if (child != null) {
            child.got$initializeBredStats(this, passiveEntity instanceof class_1496 horsePartner ? horsePartner : this);
        }
        return child;
    }

    private boolean got$lacksRequiredRidingSkill(class_1657 player, class_1268 hand) {
        // The three early exits (method_21823 on the player, method_6109 on this mount,
        // method_6481 on the held stack) skip the skill check entirely.
        if (player.method_21823() || this.method_6109() || this.method_6481(player.method_5998(hand))) {
            return false;
        }
        if (player instanceof PlayerSkillHolder skillHolder) {
            int ridingPoints = skillHolder.got$getSkillProfile().get(SkillAttributeType.RIDING).getPoints();
            // With the default requirement of 10, a player with 9 RIDING points is refused, while
            // one with 10 passes.
            return ridingPoints < this.got$getRidingRequirement();
        }
        // A player that is not a PlayerSkillHolder is refused whenever the requirement is above 0.
        return this.got$getRidingRequirement() > 0;
    }

    public class_1924 method_48926() {
        return super.method_37908();
    }
}
