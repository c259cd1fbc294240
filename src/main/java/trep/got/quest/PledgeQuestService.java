/*
 * Decides whether a kingdom lord can take a player's pledge, carries the pledge out, and undoes
 * it. canOffer checks the player's reputation, the main quest prerequisites, and the pledge
 * options shared between the player's kingdom and the kingdom that owns the lord's castle. pledge
 * then moves the character's kingdom and house to that castle and sets the chosen option's title.
 * revokePledge restores the original selection that pledge recorded and resets castles, troops,
 * quests, travel state, relations and reputation. Changes reach the client through the
 * GotCharacters, GotQuests and GotNetworking sync calls.
 */
package trep.got.quest;

import net.minecraft.class_124;
import net.minecraft.class_2561;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleInvasionMode;
import trep.got.castle.CastleWorldState;
import trep.got.castle.PlayerCastleFastTravelCooldownHolder;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationProgressionService;
import trep.got.kingdom.ReputationRoute;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotMainQuests;
import trep.got.registry.GotNetworking;
import trep.got.registry.GotQuests;
import trep.got.registry.GotRelations;
import trep.got.troop.GotTroops;
import trep.got.world.dimension.GotDimensionKeys;

public final class PledgeQuestService {
    private PledgeQuestService() {
    }

    /**
     * Returns the first pledge quest in the order getActiveQuests yields them, or null when the
     * profile is null or holds none.
     */
    public static QuestInstance findActivePledgeQuest(PlayerQuestProfile profile) {
        if (profile == null) {
            return null;
        }

        for (QuestInstance quest : profile.getActiveQuests()) {
            if (PledgeQuestLogic.isPledgeQuest(quest)) {
                return quest;
            }
        }

        return null;
    }

    /**
     * Only lord NPCs can offer a pledge. All three conditions must hold; the last requires at
     * least one pledge option shared between the player's selected kingdom and the lord's kingdom
     * as found by resolveNpcKingdomId.
     */
    public static boolean canOffer(net.minecraft.class_3222 player, AbstractKingdomNpcEntity npc) {
        if (!(npc instanceof AbstractKingdomLordNpcEntity)) {
            return false;
        }

        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        return PledgeQuestLogic.hasReachedSoldierCrossroads(reputation)
                && GotMainQuests.hasCompletedPledgePrerequisites(player)
                && !ReputationProgressionService.sharedPledgeOptions(
                        resolvePlayerKingdomId(player),
                        resolveNpcKingdomId(player, npc),
                        reputation
                ).isEmpty();
    }

    /**
     * A lord is locked to a player who still holds the Soldier title but fails canOffer; players
     * with other titles, and NPCs that are not lords, are not locked here.
     */
    public static boolean isLocked(net.minecraft.class_3222 player, AbstractKingdomNpcEntity npc) {
        if (!(npc instanceof AbstractKingdomLordNpcEntity)) {
            return false;
        }

        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        return reputation.getTitle() == ReputationTitle.SOLDIER && !canOffer(player, npc);
    }

    public static boolean pledge(
            net.minecraft.class_3222 player,
            AbstractKingdomLordNpcEntity lord,
            PledgeQuestLogic.PledgePath path
    ) {
        PlayerQuestProfile questProfile = ((PlayerQuestHolder) player).got$getQuestProfile();
        // Repeats the canOffer checks for the given lord; the path must also be non-null.
        if (!canOffer(player, lord) || path == null) {
            return false;
        }

        net.minecraft.class_3218 world = player.method_51469();
        // The lord's castle is looked up in the world the player is in; a lord without a known
        // castle cannot accept a pledge.
        CastleInstance castle = CastleWorldState.get(world).get(lord.got$getCastle());
        if (castle == null) {
            return false;
        }

        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        // Called with the current kingdom and option before any setter below overwrites them, so
        // it receives the pre-pledge selection; canRevoke compares against that original
        // selection, and revokePledge returns the character to it.
        character.initializeOriginalSelection(
                character.getSelectedKingdomId(),
                character.getSelectedOptionId()
        );

        // The castle owner's kingdom is the pledge target, and the requested path id must match
        // one of the options shared with the player's current kingdom; the granted title comes
        // from that option, not from the path.
        String kingdomId = castle.getOwnerKingdomId();
        ReputationPledgeOption availableOption = resolveSharedPledgeOption(
                character.getSelectedKingdomId(),
                kingdomId,
                ((PlayerReputationHolder) player).got$getReputationProfile(),
                path.id()
        );
        if (availableOption == null) {
            return false;
        }

        // Existing pledge quests are removed before the kingdom changes.
        clearActivePledgeQuests(questProfile);

        String houseId = GotCastles.resolveHouseIdForCastle(castle);
        character.setSelectedKingdomId(kingdomId);
        // When the castle resolves to no house, the previous option id stays selected.
        if (!houseId.isBlank()) {
            character.setSelectedOptionId(houseId);
        }

        // Dynasty castles, relations and the title are updated only after the new kingdom and
        // house are stored; the character and quest state are then sent so the client sees the
        // result.
        GotCastles.updateDynastyOwnedCastlesForPlayer(player.method_51469(), player);
        GotRelations.initializePlayerRelationsFromCurrentKingdom(player, kingdomId);
        ((PlayerReputationHolder) player).got$getReputationProfile().setExactTitle(availableOption.title());

        GotCharacters.sendCharacterSelectionState(player);
        GotQuests.sendQuestState(player);

        player.method_7353(class_2561.method_43470("You have pledged to "
                + GotCastles.resolveLordName(player.method_51469(), castle)
                + ".").method_27692(class_124.field_1065), true);
        return true;
    }

    /**
     * Revoking needs four things: the castle exists in the ICEANDFIRE dimension; the player's
     * kingdom or option differs from the original; the castle's house is the option now selected;
     * and the player has moved past plain Soldier, by title or by an active route.
     */
    public static boolean canRevoke(net.minecraft.class_3222 player, AbstractKingdomLordNpcEntity lord) {
        if (player == null || lord == null) {
            return false;
        }

        net.minecraft.class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return false;
        }

        CastleInstance castle = CastleWorldState.get(world).get(lord.got$getCastle());
        if (castle == null) {
            return false;
        }

        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        boolean isRepledged = !character.getSelectedKingdomId().equals(character.getOriginalSelectedKingdomId())
                || !character.getSelectedOptionId().equals(character.getOriginalSelectedOptionId());
        if (!isRepledged) {
            return false;
        }

        // Only the lord whose castle resolves to the currently selected house can take the pledge
        // back.
        if (!GotCastles.resolveHouseIdForCastle(castle).equals(character.getSelectedOptionId())) {
            return false;
        }

        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        // A Soldier with route NONE has nothing to revoke; any other title, or a chosen route,
        // allows it.
        return reputation.getTitle() != ReputationTitle.SOLDIER
                || reputation.getCurrentRoute() != ReputationRoute.NONE;
    }

    public static boolean revokePledge(net.minecraft.class_3222 player, AbstractKingdomLordNpcEntity lord) {
        // All canRevoke checks apply; the world is fetched again because the resets below need it.
        if (!canRevoke(player, lord)) {
            return false;
        }

        net.minecraft.class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return false;
        }

        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();

        // Holdings, troops and quests are reset while the pledged selection is still in place.
        // Only after that is the selection restored and the dynasty castles recomputed.
        GotCastles.resetPlayerHoldingsForRepledge(world, player);
        GotTroops.resetTroopsForPlayer(player);
        GotQuests.resetForPledgeRestart(player);
        character.resetCurrentSelectionToOriginal();
        GotCastles.updateDynastyOwnedCastlesForPlayer(world, player);
        // Castle titles, the assigned castle, the unlocked travel castles and the fast-travel
        // cooldown end are all cleared.
        character.clearCastleTitles();
        ((trep.got.castle.CastleHolder) player).got$setCastle("");
        ((trep.got.castle.PlayerCastleTravelHolder) player).got$clearUnlockedCastles();
        ((PlayerCastleFastTravelCooldownHolder) player).got$setFastTravelCooldownEndsAtMs(0L);
        // Relations are seeded again from the original kingdom.
        GotRelations.initializePlayerRelationsFromCurrentKingdom(player, character.getOriginalSelectedKingdomId());
        reputation.setExactTitle(ReputationTitle.SOLDIER);
        // Experience becomes the sum of Soldier's total requirement and its gap to the next title;
        // values of 100 and 50, for example, would give 150.
        reputation.setExperience(
                ReputationTitle.SOLDIER.totalExperienceRequired()
                        + ReputationTitle.SOLDIER.getExperienceToNextTitle()
        );

        // The restored selection and the zeroed cooldown are each synced to the client.
        GotCharacters.sendCharacterSelectionState(player);
        GotNetworking.syncFastTravelCooldown(player);
        return true;
    }

    private static String resolvePlayerKingdomId(net.minecraft.class_3222 player) {
        return ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
    }

    /**
     * For a lord with a known castle, the castle owner's kingdom is used instead of the NPC's own
     * kingdom id. Otherwise the NPC's id is used as a string, or an empty string when it is null.
     */
    private static String resolveNpcKingdomId(net.minecraft.class_3222 player, AbstractKingdomNpcEntity npc) {
        if (npc instanceof AbstractKingdomLordNpcEntity lord) {
            CastleInstance castle = CastleWorldState.get(player.method_51469()).get(lord.got$getCastle());
            if (castle != null) {
                return castle.getOwnerKingdomId();
            }
        }

        return npc.getKingdomId() == null ? "" : npc.getKingdomId().toString();
    }

    private static ReputationPledgeOption resolveSharedPledgeOption(
            String currentKingdomId,
            String targetKingdomId,
            ReputationProfile profile,
            String optionId
    ) {
        // Linear scan of the shared options for the first one with a matching id; returns null
        // when none match, including when nothing is shared.
        for (ReputationPledgeOption option : ReputationProgressionService.sharedPledgeOptions(currentKingdomId, targetKingdomId, profile)) {
            if (option.id().equals(optionId)) {
                return option;
            }
        }

        return null;
    }

    public static boolean canComplete(QuestInstance quest) {
        return false;
    }

    public static void onInvasionResolved(net.minecraft.class_3222 player, CastleInvasionMode mode, boolean success) {
    }

    public static boolean canBypassTitleRequirement(net.minecraft.class_3222 player, CastleInvasionMode mode) {
        return false;
    }

    public static String activeObjectiveActionId(PlayerQuestProfile profile) {
        return "";
    }

    /**
     * Removes each pledge quest by id and reports whether any was removed; a null profile gives
     * false.
     */
    public static boolean clearActivePledgeQuests(PlayerQuestProfile profile) {
        if (profile == null) {
            return false;
        }

        boolean removed = false;
        for (QuestInstance quest : profile.getActiveQuests()) {
            if (PledgeQuestLogic.isPledgeQuest(quest)) {
                profile.removeQuest(quest.id());
                removed = true;
            }
        }
        return removed;
    }
}
