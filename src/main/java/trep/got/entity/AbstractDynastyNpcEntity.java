/*
 * Adds family data to a kingdom NPC tied to an owning player: owner UUID and name, the other
 * parent's name, a house id, a family stage, a born day and an owner arm-style flag. Each value
 * lives in tracked entity data, with setters that turn null into an empty string or a default. The
 * values are written to and read from NBT under namespaced keys. The kingdom id is a plain field
 * kept only through NBT. On the server the entity re-syncs from GotDynastyNpcs world state every
 * 20 ticks and reports its death there before normal death handling.
 */
package trep.got.entity;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotNpcRelations;
import trep.got.relations.PlayerNpcRelationsHolder;

public abstract class AbstractDynastyNpcEntity extends AbstractKingdomNpcEntity {
    /**
     * Owner UUID as text; an empty string means no owner, which resolveOwner checks before
     * parsing.
     */
    private static final class_2940<String> OWNER_PLAYER_UUID = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> OWNER_PLAYER_NAME = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> OTHER_PARENT_NAME = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> HOUSE_ID = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> FAMILY_STAGE = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13326);
    /**
     * Day of birth on the tracked-day scale that getAgeDays subtracts from
     * GotDynastyNpcs.currentTrackedDay.
     */
    private static final class_2940<Long> BORN_DAY = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_39965);
    private static final class_2940<Boolean> OWNER_SMALL_ARMS = class_2945.method_12791(AbstractDynastyNpcEntity.class, class_2943.field_13323);

    /**
     * NBT keys used by method_5652 and method_5749; changing one leaves previously saved entities
     * without that value.
     */
    private static final String OWNER_PLAYER_UUID_KEY = "gotmod.dynasty_owner_player_uuid";
    private static final String OWNER_PLAYER_NAME_KEY = "gotmod.dynasty_owner_player_name";
    private static final String OTHER_PARENT_NAME_KEY = "gotmod.dynasty_other_parent_name";
    private static final String HOUSE_ID_KEY = "gotmod.dynasty_house_id";
    private static final String FAMILY_STAGE_KEY = "gotmod.dynasty_family_stage";
    private static final String BORN_DAY_KEY = "gotmod.dynasty_born_day";
    private static final String OWNER_SMALL_ARMS_KEY = "gotmod.dynasty_owner_small_arms";

    /**
     * Plain field rather than tracked data; it defaults to minecraft:plains and is restored only
     * from NBT.
     */
    private class_2960 kingdomId = class_2960.method_60655("minecraft", "plains");

    protected AbstractDynastyNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5952(false);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // These defaults are what a fresh entity reports: empty strings, the CHILD stage, born day
        // 0 and false.
        builder.method_56912(OWNER_PLAYER_UUID, "");
        builder.method_56912(OWNER_PLAYER_NAME, "");
        builder.method_56912(OTHER_PARENT_NAME, "");
        builder.method_56912(HOUSE_ID, "");
        builder.method_56912(FAMILY_STAGE, GotDynastyNpcs.FamilyStage.CHILD.id());
        builder.method_56912(BORN_DAY, 0L);
        builder.method_56912(OWNER_SMALL_ARMS, false);
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }

    public void setDynastyKingdomId(class_2960 kingdomId) {
        // A null id falls back to minecraft:plains, so this setter never stores null.
        this.kingdomId = kingdomId == null ? class_2960.method_60655("minecraft", "plains") : kingdomId;
    }

    public String getOwnerPlayerUuid() {
        return this.field_6011.method_12789(OWNER_PLAYER_UUID);
    }

    public void setOwnerPlayerUuid(String ownerPlayerUuid) {
        this.field_6011.method_12778(OWNER_PLAYER_UUID, ownerPlayerUuid == null ? "" : ownerPlayerUuid);
    }

    public String getOwnerPlayerName() {
        return this.field_6011.method_12789(OWNER_PLAYER_NAME);
    }

    public void setOwnerPlayerName(String ownerPlayerName) {
        this.field_6011.method_12778(OWNER_PLAYER_NAME, ownerPlayerName == null ? "" : ownerPlayerName);
    }

    public String getOtherParentName() {
        return this.field_6011.method_12789(OTHER_PARENT_NAME);
    }

    public void setOtherParentName(String otherParentName) {
        this.field_6011.method_12778(OTHER_PARENT_NAME, otherParentName == null ? "" : otherParentName);
    }

    public String getDynastyHouseId() {
        return this.field_6011.method_12789(HOUSE_ID);
    }

    public void setDynastyHouseId(String houseId) {
        this.field_6011.method_12778(HOUSE_ID, houseId == null ? "" : houseId);
    }

    /**
     * The stage is stored as its id string and converted back through FamilyStage.byId on every
     * read.
     */
    public GotDynastyNpcs.FamilyStage getFamilyStage() {
        return GotDynastyNpcs.FamilyStage.byId(this.field_6011.method_12789(FAMILY_STAGE));
    }

    public void setFamilyStage(GotDynastyNpcs.FamilyStage stage) {
        this.field_6011.method_12778(FAMILY_STAGE, stage == null ? GotDynastyNpcs.FamilyStage.CHILD.id() : stage.id());
    }

    public long getBornDay() {
        return this.field_6011.method_12789(BORN_DAY);
    }

    /**
     * Negative days are clamped to 0.
     */
    public void setBornDay(long bornDay) {
        this.field_6011.method_12778(BORN_DAY, Math.max(0L, bornDay));
    }

    public boolean isOwnerSmallArms() {
        return this.field_6011.method_12789(OWNER_SMALL_ARMS);
    }

    public void setOwnerSmallArms(boolean ownerSmallArms) {
        this.field_6011.method_12778(OWNER_SMALL_ARMS, ownerSmallArms);
    }

    /**
     * Age is the current tracked day minus the born day, floored at 0: born on day 12 and read on
     * day 15 gives 3, and a future born day gives 0.
     */
    public int getAgeDays(class_3218 world) {
        return Math.max(0, (int) (GotDynastyNpcs.currentTrackedDay(world) - this.getBornDay()));
    }

    /**
     * Returns null when the world is null, no owner is stored, the text is not a valid UUID, or
     * the server player list has no such player.
     */
    public class_3222 resolveOwner(class_3218 world) {
        if (world == null || this.getOwnerPlayerUuid().isBlank()) {
            return null;
        }

        // UUID.fromString throws IllegalArgumentException on malformed text, which is turned into
        // a null result below.
        try {
            return world.method_8503().method_3760().method_14602(UUID.fromString(this.getOwnerPlayerUuid()));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608() || !(this.method_37908() instanceof class_3218 serverWorld)) {
            return;
        }

        // field_6012 counts the entity's ticks, so syncing runs on every 20th tick instead of on
        // every tick.
        if (this.field_6012 % 20 == 0) {
            GotDynastyNpcs.syncEntityFromWorldState(serverWorld, this);
        }
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // GotDynastyNpcs is notified before the superclass death handling runs.
        if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 serverWorld) {
            GotDynastyNpcs.onFamilyNpcKilled(serverWorld, this);
        }
        super.method_6078(damageSource);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Values are read back through the getters, so the family stage is written as its id and
        // the kingdom id in its string form.
        nbt.method_10582(OWNER_PLAYER_UUID_KEY, this.getOwnerPlayerUuid());
        nbt.method_10582(OWNER_PLAYER_NAME_KEY, this.getOwnerPlayerName());
        nbt.method_10582(OTHER_PARENT_NAME_KEY, this.getOtherParentName());
        nbt.method_10582(HOUSE_ID_KEY, this.getDynastyHouseId());
        nbt.method_10582(FAMILY_STAGE_KEY, this.getFamilyStage().id());
        nbt.method_10544(BORN_DAY_KEY, this.getBornDay());
        nbt.method_10556(OWNER_SMALL_ARMS_KEY, this.isOwnerSmallArms());
        nbt.method_10582("gotmod.dynasty_kingdom_id", this.kingdomId.toString());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Every value goes through its setter, so the null-to-empty and clamping rules also apply
        // to loaded data.
        this.setOwnerPlayerUuid(nbt.method_10558(OWNER_PLAYER_UUID_KEY));
        this.setOwnerPlayerName(nbt.method_10558(OWNER_PLAYER_NAME_KEY));
        this.setOtherParentName(nbt.method_10558(OTHER_PARENT_NAME_KEY));
        this.setDynastyHouseId(nbt.method_10558(HOUSE_ID_KEY));
        this.setFamilyStage(GotDynastyNpcs.FamilyStage.byId(nbt.method_10558(FAMILY_STAGE_KEY)));
        // 99 matches any numeric tag type
        if (nbt.method_10573(BORN_DAY_KEY, 99)) {
            // When the key is missing, the born day keeps its current value rather than being
            // reset to 0.
            this.setBornDay(nbt.method_10537(BORN_DAY_KEY));
        }
        this.setOwnerSmallArms(nbt.method_10577(OWNER_SMALL_ARMS_KEY));
        // method_12829 returns null for text that is not a valid identifier, and then the current
        // kingdom id is kept.
        class_2960 parsed = class_2960.method_12829(nbt.method_10558("gotmod.dynasty_kingdom_id"));
        if (parsed != null) {
            this.setDynastyKingdomId(parsed);
        }
    }

    /**
     * Gives the player a starting relation of 20 with this NPC when their relation reads 0, and
     * skips NPCs without a persistent id. Because 0 counts as unset, a relation that has dropped
     * to exactly 0 is also raised back to 20.
     */
    public void ensureDefaultRelation(class_3222 player) {
        if (player == null || this.getPersistentNpcId().isBlank()) {
            return;
        }

        if (GotNpcRelations.getRelation(player, this) == 0) {
            ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(this.getPersistentNpcId(), 20);
        }
    }
}
