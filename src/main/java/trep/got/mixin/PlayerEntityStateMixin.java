/*
 * Adds the mod's per-player state to the player class as fourteen fields: ten profile objects, two
 * id sets, a cooldown end time and a bound castle string. Each field is exposed through one of the
 * holder interfaces the class implements. Other code reaches this state by casting a player to the
 * matching holder, so every caller works on the same field of the same player object.
 * got$writeState puts each piece into the player's tag under its own key at the end of the hooked
 * write method, and got$readState rebuilds each piece at the end of the hooked read method. Three
 * further hooks pass damage, ticks and eaten food from server players to the troop and skill code.
 */
package trep.got.mixin;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.castle.CastleHolder;
import trep.got.castle.PlayerCastleFastTravelCooldownHolder;
import trep.got.castle.PlayerCastleTravelHolder;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.lockpicking.PlayerLockpickingHolder;
import trep.got.mainquest.PlayerMainQuestHolder;
import trep.got.mainquest.PlayerMainQuestProfile;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.registry.GotSkills;
import trep.got.relations.PlayerKingdomRelationsHolder;
import trep.got.relations.PlayerKingdomRelationsProfile;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.relations.PlayerMarriageProfile;
import trep.got.relations.PlayerNpcRelationsHolder;
import trep.got.relations.PlayerNpcRelationsProfile;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.troop.GotTroops;
import trep.got.troop.PlayerTroopHolder;
import trep.got.troop.PlayerTroopProfile;
import trep.got.village.trade.PlayerVillageTradeHolder;
import trep.got.village.trade.PlayerVillageTradeProfile;

/**
 * Keeps the mod's per-player state on the player itself, so it is reached by casting the player
 * to a holder and is saved with the player's own data. Each profile is stored under its own key;
 * a missing key leaves the fresh default profile in place.
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityStateMixin implements PlayerCharacterHolder, PlayerQuestHolder, PlayerMainQuestHolder,
        PlayerReputationHolder, PlayerSkillHolder, PlayerKingdomRelationsHolder, PlayerNpcRelationsHolder,
        PlayerMarriageHolder, PlayerVillageTradeHolder, PlayerCastleTravelHolder, PlayerCastleFastTravelCooldownHolder,
        PlayerLockpickingHolder, PlayerTroopHolder, CastleHolder {
    /**
     * Tag keys for saved data, one per field. They must stay unchanged and distinct. Under a
     * renamed key, data saved with the old name is not read back, and the player falls back to the
     * default for that piece.
     */
    @Unique
    private static final String GOT_CHARACTER_KEY = "got_character";
    @Unique
    private static final String GOT_QUESTS_KEY = "got_quests";
    @Unique
    private static final String GOT_MAIN_QUESTS_KEY = "got_main_quests";
    @Unique
    private static final String GOT_REPUTATION_KEY = "got_reputation";
    @Unique
    private static final String GOT_SKILLS_KEY = "got_skills";
    @Unique
    private static final String GOT_KINGDOM_RELATIONS_KEY = "got_kingdom_relations";
    @Unique
    private static final String GOT_NPC_RELATIONS_KEY = "got_npc_relations";
    @Unique
    private static final String GOT_MARRIAGE_KEY = "got_marriage";
    @Unique
    private static final String GOT_VILLAGE_TRADE_KEY = "got_village_trade";
    @Unique
    private static final String GOT_TROOPS_KEY = "got_troops";
    @Unique
    private static final String GOT_UNLOCKED_CASTLES_KEY = "got_unlocked_castles";
    /**
     * Holds the stored cooldown value as a long under this key; the same key is used both to write
     * and to read it.
     */
    @Unique
    private static final String GOT_FAST_TRAVEL_COOLDOWN_KEY = "got_fast_travel_cooldown_ends_at_ms";
    @Unique
    private static final String GOT_LOCKPICK_TARGETS_KEY = "got_unlocked_lockpick_targets";
    @Unique
    private static final String GOT_CASTLE_KEY = "got_castle";

    /**
     * Each profile starts as a fresh default and is not final, because got$readState swaps in a
     * whole new object parsed from the tag. Callers that keep a profile reference across a load
     * keep the old object, so they should fetch it again through the getter.
     */
    @Unique
    private PlayerCharacterProfile got$characterProfile = new PlayerCharacterProfile();
    @Unique
    private PlayerQuestProfile got$questProfile = new PlayerQuestProfile();
    @Unique
    private PlayerMainQuestProfile got$mainQuestProfile = new PlayerMainQuestProfile();
    @Unique
    private ReputationProfile got$reputationProfile = new ReputationProfile();
    @Unique
    private PlayerSkillProfile got$skillProfile = new PlayerSkillProfile();
    @Unique
    private PlayerKingdomRelationsProfile got$kingdomRelationsProfile = new PlayerKingdomRelationsProfile();
    @Unique
    private PlayerNpcRelationsProfile got$npcRelationsProfile = new PlayerNpcRelationsProfile();
    @Unique
    private PlayerMarriageProfile got$marriageProfile = new PlayerMarriageProfile();
    @Unique
    private PlayerVillageTradeProfile got$villageTradeProfile = new PlayerVillageTradeProfile();
    @Unique
    private PlayerTroopProfile got$troopProfile = new PlayerTroopProfile();
    /**
     * Final and changed in place. Reads, copies and unlocks clear and refill this same set.
     * Because it is a LinkedHashSet, the saved list keeps unlock order.
     */
    @Unique
    private final Set<String> got$unlockedCastleIds = new LinkedHashSet<>();
    /**
     * Zero until it is set, copied or loaded. Nothing here compares it with the current time; any
     * value is stored as given.
     */
    @Unique
    private long got$fastTravelCooldownEndsAtMs;
    @Unique
    private final Set<String> got$unlockedLockpickTargets = new LinkedHashSet<>();
    /**
     * Starts blank, and got$setCastle turns null into blank.
     */
    @Unique
    private String got$castle = "";

    /**
     * The getters hand out the live objects rather than copies, so changes a caller makes to them
     * are the ones that get saved.
     */
    @Override
    public PlayerCharacterProfile got$getCharacterProfile() {
        return this.got$characterProfile;
    }

    @Override
    public PlayerQuestProfile got$getQuestProfile() {
        return this.got$questProfile;
    }

    @Override
    public PlayerMainQuestProfile got$getMainQuestProfile() {
        return this.got$mainQuestProfile;
    }

    @Override
    public ReputationProfile got$getReputationProfile() {
        return this.got$reputationProfile;
    }

    @Override
    public PlayerSkillProfile got$getSkillProfile() {
        return this.got$skillProfile;
    }

    @Override
    public PlayerKingdomRelationsProfile got$getKingdomRelationsProfile() {
        return this.got$kingdomRelationsProfile;
    }

    @Override
    public PlayerNpcRelationsProfile got$getNpcRelationsProfile() {
        return this.got$npcRelationsProfile;
    }

    @Override
    public PlayerMarriageProfile got$getMarriageProfile() {
        return this.got$marriageProfile;
    }

    @Override
    public PlayerVillageTradeProfile got$getVillageTradeProfile() {
        return this.got$villageTradeProfile;
    }

    @Override
    public PlayerTroopProfile got$getTroopProfile() {
        return this.got$troopProfile;
    }

    @Override
    public Set<String> got$getUnlockedCastleIds() {
        // This is the live set. Adding to it directly skips the null and blank check that
        // got$unlockCastle applies.
        return this.got$unlockedCastleIds;
    }

    /**
     * Returns true only when the castle was not unlocked before; blank ids are never stored.
     */
    @Override
    public boolean got$unlockCastle(String castleId) {
        // Null and blank ids return false and leave the set unchanged. Unlocking the same id a
        // second time also returns false, because Set.add finds it already present.
        if (castleId == null || castleId.isBlank()) {
            return false;
        }
        return this.got$unlockedCastleIds.add(castleId);
    }

    @Override
    public void got$clearUnlockedCastles() {
        this.got$unlockedCastleIds.clear();
    }

    /**
     * Replaces this player's unlocked castles with the other holder's.
     */
    @Override
    public void got$copyUnlockedCastlesFrom(PlayerCastleTravelHolder other) {
        // Copying from itself must return early. Otherwise the clear below would empty the source
        // too, and there would be nothing left to add back.
        if (other == this) {
            return;
        }
        // Clear first and then add, so castles unlocked only on this player are dropped rather
        // than merged with the other player's.
        this.got$unlockedCastleIds.clear();
        this.got$unlockedCastleIds.addAll(other.got$getUnlockedCastleIds());
    }

    @Override
    public long got$getFastTravelCooldownEndsAtMs() {
        return this.got$fastTravelCooldownEndsAtMs;
    }

    @Override
    public void got$setFastTravelCooldownEndsAtMs(long endsAtMs) {
        this.got$fastTravelCooldownEndsAtMs = endsAtMs;
    }

    @Override
    public Set<String> got$getUnlockedLockpickTargets() {
        return this.got$unlockedLockpickTargets;
    }

    @Override
    public boolean got$hasUnlockedLockpickTarget(String targetId) {
        // Null and blank ids count as not unlocked without consulting the set. This matches
        // got$unlockLockpickTarget, which never stores them.
        return targetId != null && !targetId.isBlank() && this.got$unlockedLockpickTargets.contains(targetId);
    }

    /**
     * Returns true only when the target was not unlocked before; blank ids are never stored.
     */
    @Override
    public boolean got$unlockLockpickTarget(String targetId) {
        if (targetId == null || targetId.isBlank()) {
            return false;
        }
        return this.got$unlockedLockpickTargets.add(targetId);
    }

    /**
     * Replaces this player's unlocked targets with the source's.
     */
    @Override
    public void got$copyUnlockedLockpickTargetsFrom(PlayerLockpickingHolder source) {
        // As in got$copyUnlockedCastlesFrom, the self check stops the clear from wiping the very
        // set that is about to be copied.
        if (source == this) {
            return;
        }
        this.got$unlockedLockpickTargets.clear();
        this.got$unlockedLockpickTargets.addAll(source.got$getUnlockedLockpickTargets());
    }

    @Override
    public String got$getCastle() {
        return this.got$castle;
    }

    /**
     * Null is stored as blank, so got$getCastle never returns null.
     */
    @Override
    public void got$setCastle(String castle) {
        this.got$castle = castle == null ? "" : castle;
    }

    /** A hit on a server player calls its party to defend it. */
    @Inject(method = "method_5643", at = @At("RETURN"))
    private void got$onDamaged(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The hook runs at RETURN so the hooked method's boolean result is known. A false result,
        // or a player that is not a server player, skips the party call.
        if (cir.getReturnValueZ() && (Object) this instanceof class_3222 player) {
            GotTroops.onPartyOwnerDamaged(player, source.method_5529());
        }
    }

    /** The skill sources are ticked per server player each tick. */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void got$tickSkills(CallbackInfo ci) {
        // The hook runs for every player object, so the instanceof check keeps the skill tick to
        // server players only.
        if ((Object) this instanceof class_3222 player) {
            GotSkills.tick(player);
        }
    }

    /** What a server player eats is handed to the skill sources before it is used up. */
    @Inject(method = "method_18866", at = @At("HEAD"))
    private void got$onFoodConsumed(class_1937 world, class_1799 stack, class_4174 food, CallbackInfoReturnable<class_1799> cir) {
        // Only the player and the stack are passed on; the world and food arguments are not used
        // here.
        if ((Object) this instanceof class_3222 player) {
            GotSkills.onFoodConsumed(player, stack);
        }
    }

    /**
     * The hook runs at TAIL, so these keys are added to the same compound after the player's own
     * entries. Every piece is written on each save, even when it still holds its default.
     */
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void got$writeState(class_2487 nbt, CallbackInfo ci) {
        nbt.method_10566(GOT_CHARACTER_KEY, this.got$characterProfile.toNbt());
        nbt.method_10566(GOT_QUESTS_KEY, this.got$questProfile.toNbt());
        nbt.method_10566(GOT_MAIN_QUESTS_KEY, this.got$mainQuestProfile.toNbt());
        nbt.method_10566(GOT_REPUTATION_KEY, this.got$reputationProfile.toNbt());
        nbt.method_10566(GOT_SKILLS_KEY, this.got$skillProfile.toNbt());
        nbt.method_10566(GOT_KINGDOM_RELATIONS_KEY, this.got$kingdomRelationsProfile.toNbt());
        nbt.method_10566(GOT_NPC_RELATIONS_KEY, this.got$npcRelationsProfile.toNbt());
        nbt.method_10566(GOT_MARRIAGE_KEY, this.got$marriageProfile.toNbt());
        nbt.method_10566(GOT_VILLAGE_TRADE_KEY, this.got$villageTradeProfile.toNbt());
        nbt.method_10566(GOT_TROOPS_KEY, this.got$troopProfile.toNbt());
        // Both sets are written as string lists in their insertion order, and got$readStrings
        // reads them back.
        nbt.method_10566(GOT_UNLOCKED_CASTLES_KEY, got$writeStrings(this.got$unlockedCastleIds));
        nbt.method_10544(GOT_FAST_TRAVEL_COOLDOWN_KEY, this.got$fastTravelCooldownEndsAtMs);
        nbt.method_10566(GOT_LOCKPICK_TARGETS_KEY, got$writeStrings(this.got$unlockedLockpickTargets));
        nbt.method_10582(GOT_CASTLE_KEY, this.got$castle);
    }

    /**
     * Profiles are replaced only when their key is present, so a tag saved before a key existed
     * keeps the default profile. The last four pieces are read without a presence check.
     */
    @Inject(method = "method_5749", at = @At("TAIL"))
    private void got$readState(class_2487 nbt, CallbackInfo ci) {
        if (nbt.method_10545(GOT_CHARACTER_KEY)) {
            this.got$characterProfile = PlayerCharacterProfile.fromNbt(nbt.method_10562(GOT_CHARACTER_KEY));
        }
        if (nbt.method_10545(GOT_QUESTS_KEY)) {
            this.got$questProfile = PlayerQuestProfile.fromNbt(nbt.method_10562(GOT_QUESTS_KEY));
        }
        if (nbt.method_10545(GOT_MAIN_QUESTS_KEY)) {
            this.got$mainQuestProfile = PlayerMainQuestProfile.fromNbt(nbt.method_10562(GOT_MAIN_QUESTS_KEY));
        }
        if (nbt.method_10545(GOT_REPUTATION_KEY)) {
            this.got$reputationProfile = ReputationProfile.fromNbt(nbt.method_10562(GOT_REPUTATION_KEY));
        }
        if (nbt.method_10545(GOT_SKILLS_KEY)) {
            this.got$skillProfile = PlayerSkillProfile.fromNbt(nbt.method_10562(GOT_SKILLS_KEY));
        }
        if (nbt.method_10545(GOT_KINGDOM_RELATIONS_KEY)) {
            this.got$kingdomRelationsProfile = PlayerKingdomRelationsProfile.fromNbt(nbt.method_10562(GOT_KINGDOM_RELATIONS_KEY));
        }
        if (nbt.method_10545(GOT_NPC_RELATIONS_KEY)) {
            this.got$npcRelationsProfile = PlayerNpcRelationsProfile.fromNbt(nbt.method_10562(GOT_NPC_RELATIONS_KEY));
        }
        if (nbt.method_10545(GOT_MARRIAGE_KEY)) {
            this.got$marriageProfile = PlayerMarriageProfile.fromNbt(nbt.method_10562(GOT_MARRIAGE_KEY));
        }
        if (nbt.method_10545(GOT_VILLAGE_TRADE_KEY)) {
            this.got$villageTradeProfile = PlayerVillageTradeProfile.fromNbt(nbt.method_10562(GOT_VILLAGE_TRADE_KEY));
        }
        if (nbt.method_10545(GOT_TROOPS_KEY)) {
            this.got$troopProfile = PlayerTroopProfile.fromNbt(nbt.method_10562(GOT_TROOPS_KEY));
        }
        // got$readStrings clears the set first, so unlocks held before the load do not survive it.
        got$readStrings(nbt, GOT_UNLOCKED_CASTLES_KEY, this.got$unlockedCastleIds);
        this.got$fastTravelCooldownEndsAtMs = nbt.method_10537(GOT_FAST_TRAVEL_COOLDOWN_KEY);
        got$readStrings(nbt, GOT_LOCKPICK_TARGETS_KEY, this.got$unlockedLockpickTargets);
        // The castle is assigned directly rather than through got$setCastle, so the null-to-blank
        // mapping there is not applied on this path.
        this.got$castle = nbt.method_10558(GOT_CASTLE_KEY);
    }

    /**
     * Builds a fresh list tag with one string tag per value, in the set's iteration order. An
     * empty set gives an empty list.
     */
    @Unique
    private static class_2499 got$writeStrings(Set<String> values) {
        class_2499 list = new class_2499();
        for (String value : values) {
            list.add(class_2519.method_23256(value));
        }
        return list;
    }

    /**
     * Replaces the set with the stored string list (tag type 8); blank entries are skipped.
     */
    @Unique
    private static void got$readStrings(class_2487 nbt, String key, Set<String> target) {
        // The set is cleared before reading, so an empty stored list leaves it empty.
        target.clear();
        class_2499 list = nbt.method_10554(key, 8);
        for (int i = 0; i < list.size(); i++) {
            String value = list.method_10608(i);
            // Blank entries are dropped, which keeps the rule that the unlock methods never store
            // blank ids. Duplicate entries collapse into one in the set.
            if (!value.isBlank()) {
                target.add(value);
            }
        }
    }
}
