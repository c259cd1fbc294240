/*
 * Horse-type counterpart of the tiered donkey, where each subclass supplies a riding requirement,
 * a GotMountStats.StatRange and a default child type. A random class_5149 and stats are set once,
 * either on the first server tick or at breeding, and a flag saved in nbt prevents rerolls. A
 * class_1495 partner yields a PackhorseEntity. With another horse, the child type follows the
 * parents' summed riding requirements when the partner is tiered, and falls back to
 * got$getDefaultChildType otherwise.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1495;
import net.minecraft.class_1496;
import net.minecraft.class_1498;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5149;

import trep.got.registry.GotEntities;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public abstract class AbstractTieredHorseEntity extends class_1498 {
    private static final String STATS_INITIALIZED_KEY = "gotmod.mount_stats_initialized";

    private boolean got$statsInitialized;

    protected AbstractTieredHorseEntity(class_1299<? extends class_1498> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Also serves as the horse's tier, since got$resolveHorseChildType sums both parents' values
     * to choose the child type.
     */
    protected abstract int got$getRidingRequirement();

    protected abstract GotMountStats.StatRange got$getStatRange();

    protected abstract class_1299<? extends AbstractTieredHorseEntity> got$getDefaultChildType();

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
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
        // Deferred to the first server tick so a flag restored from nbt, or set during breeding,
        // prevents the roll.
        if (!this.method_37908().method_8608() && !this.got$statsInitialized) {
            this.got$initializeRandomStats();
        }
    }

    protected void got$initializeRandomStats() {
        // Pick a random coat colour before rolling the stats.
        this.method_47873(class_5149.values()[this.method_59922().method_43048(class_5149.values().length)]);
        GotMountStats.applyRandomizedStats(this, this.got$getStatRange());
        this.got$statsInitialized = true;
    }

    protected void got$initializeBredStats(class_1496 firstParent, class_1496 secondParent) {
        // A bred foal gets its own random class_5149 rather than one taken from either parent, and
        // only its stats come from both parents.
        this.method_47873(class_5149.values()[this.method_59922().method_43048(class_5149.values().length)]);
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
        // When this reads false, the next server tick rerolls both class_5149 and stats, replacing
        // what super.method_5749 restored.
        this.got$statsInitialized = nbt.method_10577(STATS_INITIALIZED_KEY);
    }

    @Override
    public class_1296 method_5613(class_3218 serverWorld, class_1296 passiveEntity) {
        // Any class_1495 partner, including an AbstractTieredDonkeyEntity, yields a
        // PackhorseEntity with this horse as first parent.
        if (passiveEntity instanceof class_1495 donkeyPartner) {
            PackhorseEntity child = GotEntities.PACKHORSE.method_5883(serverWorld);
            if (child != null) {
                child.got$initializeBredStats(this, donkeyPartner);
            }
            return child;
        }

        // A partner that is not a class_1496 is replaced by this horse, which then counts as both
        // parents for child type and stats.
        class_1496 otherHorse = passiveEntity instanceof class_1496 horsePartner ? horsePartner : this;
        // A null from method_5883 is returned with no stats applied.
        AbstractTieredHorseEntity child = (AbstractTieredHorseEntity) this.got$resolveHorseChildType(otherHorse).method_5883(serverWorld);
        if (child != null) {
            child.got$initializeBredStats(this, otherHorse);
        }
        return child;
    }

    private class_1299<? extends AbstractTieredHorseEntity> got$resolveHorseChildType(class_1496 otherHorse) {
        if (otherHorse instanceof AbstractTieredHorseEntity tieredOther) {
            // The thresholds are checked from the highest down. Requirements 45 and 45 sum to 90,
            // giving DESTRIER; 10 and 20 sum to 30, giving ROUNCEY; 10 and 10 sum to 20, giving
            // SUMPTER.
            int combinedTier = this.got$getRidingRequirement() + tieredOther.got$getRidingRequirement();
            if (combinedTier >= 90) {
                return GotEntities.DESTRIER;
            }
            if (combinedTier >= 30) {
                return GotEntities.ROUNCEY;
            }
            return GotEntities.SUMPTER;
        }

        // Reached only for a class_1496 partner that is not tiered; when otherHorse is this horse
        // itself, the tiered branch sums this horse's requirement with itself.
        return this.got$getDefaultChildType();
    }

    private boolean got$lacksRequiredRidingSkill(class_1657 player, class_1268 hand) {
        if (player.method_21823() || this.method_6109() || this.method_6481(player.method_5998(hand))) {
            return false;
        }
        if (player instanceof PlayerSkillHolder skillHolder) {
            int ridingPoints = skillHolder.got$getSkillProfile().get(SkillAttributeType.RIDING).getPoints();
            // A subclass requirement of 60 refuses a player holding 59 RIDING points and admits
            // one holding 60.
            return ridingPoints < this.got$getRidingRequirement();
        }
        return this.got$getRidingRequirement() > 0;
    }

    public Object method_47827() {
        return super.method_27077();
    }

    public class_1924 method_48926() {
        return super.method_37908();
    }
}
