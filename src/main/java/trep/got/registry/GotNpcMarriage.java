/*
 * Runs server-side marriage between a player and a kingdom NPC. It decides who may marry, rolls
 * the proposal, and records the spouse both in the player's PlayerMarriageProfile and as flags on
 * the NPC entity. It also handles divorce, summoning, taking the spouse into the party, sending
 * them away, and childbirth death. The profile is the lasting record. applyNormalMarriageState and
 * applyPartyMarriageState copy it back onto whatever spouse entity is found, and
 * respawnMarriageSpouse rebuilds the entity from the profile's snapshot when none exists.
 * initialize must run once so the profile survives player copies and so a daily task calls
 * synchronizeMarriage, which sends each spouse to a destination recomputed from owned castles, the
 * bound castle, or the spouse's source castle.
 */
package trep.got.registry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleHolder;
import trep.got.castle.CastleInstance;
import trep.got.castle.SettlerProfession;
import trep.got.castle.SettlerSkillTier;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.day.DailyTaskContext;
import trep.got.day.DailyTaskRegistry;
import trep.got.entity.AbstractDynastyNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.SettlerNpcEntity;
import trep.got.family.DynastyNpcWorldState;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.NpcChatResultPayload;
import trep.got.relations.NpcRelationTier;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.relations.PlayerMarriageProfile;
import trep.got.relations.PlayerNpcRelationsHolder;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.troop.CommanderActionType;
import trep.got.troop.GotTroops;
import trep.got.troop.PartyFormationType;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;
import trep.got.world.dimension.GotDimensionKeys;

public final class GotNpcMarriage {
    /**
     * Two minutes in milliseconds. The check uses System.currentTimeMillis, so the cooldown runs
     * on real time rather than game days, and the profile stores it as an absolute end time.
     */
    private static final long SUMMON_COOLDOWN_MS = 120_000L;

    private GotNpcMarriage() { }

    public static void initialize() {
        // Fabric fires COPY_FROM when a new server player object replaces the old one. The profile
        // is copied whatever the alive flag is, so the marriage survives both death and the other
        // copy case.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            PlayerMarriageProfile source = ((PlayerMarriageHolder) oldPlayer).got$getMarriageProfile();
            ((PlayerMarriageHolder) newPlayer).got$getMarriageProfile().copyFrom(source);
        });
        // Registered under agob:marriage_sync. runDailyMarriageSync itself ignores every world
        // except the ICEANDFIRE dimension.
        DailyTaskRegistry.register(class_2960.method_60655("agob", "marriage_sync"), GotNpcMarriage::runDailyMarriageSync);
    }

    /**
     * Adds the player-side checks (Night's Watch block, already married) to canMarryNpc, feeding
     * it the lord-title check and the current relation value. handleMarryAction calls this again,
     * so the menu and the action follow the same rules.
     */
    public static boolean canShowMarryOption(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return false;
        }
        if (isNightsWatchMarriageBlocked(player, npc)) {
            return false;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (marriage.isMarried()) {
            return false;
        }
        return canMarryNpc(
                player.method_5845(),
                npc,
                hasRequiredLordMarriageTitle(player),
                GotNpcRelations.getRelation(player, npc)
        );
    }

    /**
     * Pure eligibility test with no side effects; the first failing check returns false. The
     * relation test compares enum ordinals, so the result depends on NpcRelationTier being
     * declared from lowest to highest tier.
     */
    public static boolean canMarryNpc(String playerUuid,
                                      AbstractKingdomNpcEntity npc,
                                      boolean hasRequiredLordMarriageTitle,
                                      int relationValue) {
        if (playerUuid == null || playerUuid.isBlank() || npc == null) {
            return false;
        }
        if (isNightsWatchNpc(npc)) {
            return false;
        }
        if (GotDynastyNpcs.isChildNpc(npc)) {
            return false;
        }
        // A dynasty NPC whose owner UUID equals this player's belongs to the player's own family
        // and cannot be married.
        if (GotDynastyNpcs.isDynastyNpc(npc) && npc instanceof AbstractDynastyNpcEntity dynastyNpc
                && playerUuid.equals(dynastyNpc.getOwnerPlayerUuid())) {
            return false;
        }
        // Rejects an NPC already married to any player or already flagged as a noble spouse, so
        // one NPC can't hold two marriages.
        if (npc.isMarriedToPlayer() || npc.isNobleSpouse()) {
            return false;
        }
        // Lords additionally need a reputation title of tier 2 or higher; see
        // hasRequiredLordMarriageTitle.
        if (npc.getNpcRole() == KingdomNpcRole.LORD && !hasRequiredLordMarriageTitle) {
            return false;
        }
        return NpcRelationTier.fromValue(relationValue).ordinal() >= NpcRelationTier.TRUSTED.ordinal();
    }

    /**
     * Both sides must agree: the NPC must name this player as its spouse, and the player's profile
     * must name this NPC's persistent id. Divorce, take-to-party and ask-to-leave all use this as
     * their guard.
     */
    public static boolean isMarriedTo(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return false;
        }
        return player.method_5845().equals(npc.getMarriedPlayerUuid())
                && ((PlayerMarriageHolder) player).got$getMarriageProfile().getSpouseNpcId().equals(npc.getPersistentNpcId());
    }

    public static void handleMarryAction(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return;
        }
        if (isNightsWatchMarriageBlocked(player, npc)) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (marriage.isMarried() || !canShowMarryOption(player, npc)) {
            return;
        }

        class_5819 random = player.method_59922();
        // For a non-lord NPC and 20 charisma points the chance is 0.25 + 20 × 0.005 = 0.35. The
        // proposal is accepted when the random draw is below this.
        float acceptedChance = baseMarriageSuccessChance(player, npc);
        boolean accepted = random.method_43057() < acceptedChance;
        // A refusal resets the relation to 0. Since canMarryNpc needs TRUSTED or better, the
        // player must rebuild the relation before proposing again.
        if (!accepted) {
            ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(npc.getPersistentNpcId(), 0);
            sendResult(player, npc, "negative", random.method_43055(), 0);
            return;
        }

        // The original id and relation are captured before setCastleNpcId assigns the marriage id,
        // so they describe the NPC as it was when proposed to.
        String originalNpcId = npc.getPersistentNpcId();
        int carriedRelation = GotNpcRelations.getRelation(player, npc);
        boolean dynastyMarriage = GotDynastyNpcs.isDynastyNpc(npc);
        // Dynasty NPCs keep their id, so dynasty world state stays keyed the same. Any other NPC
        // gets a new id made of "married_", the player UUID string with dashes removed, "_", and
        // the absolute hash of the entity UUID.
        String marriageNpcId = dynastyMarriage
                ? originalNpcId
                : "married_" + player.method_5845().replace("-", "") + "_" + Math.abs(npc.method_5667().hashCode());
        String sourceCastleId = npc.got$getCastle();
        // The source counts as a village only when the NPC's castle id resolves in
        // VillageWorldState. That choice decides which population refresh runs afterwards.
        boolean sourceVillage = player.method_51469() != null && VillageWorldState.get(player.method_51469()).get(sourceCastleId) != null;
        boolean sourceSettler = npc instanceof SettlerNpcEntity;
        // Only non-dynasty lords count as lord marriages. That flag controls castle transfer,
        // respawn entity type, and whether the spouse takes the player's surname.
        boolean lordMarriage = !dynastyMarriage && (npc.getNpcRole() == KingdomNpcRole.LORD || npc instanceof AbstractKingdomLordNpcEntity);

        // The profile is wiped first so nothing from an earlier marriage remains. Then it
        // snapshots everything respawnMarriageSpouse later needs to rebuild the spouse: name,
        // kingdom, family stage, attributes and appearance.
        marriage.clear();
        marriage.setSpouseNpcId(marriageNpcId);
        marriage.setSpouseNpcUuid(npc.method_5667());
        marriage.setSpouseName(npc.method_5477().getString());
        marriage.setSpouseKingdomId(npc.getKingdomId().toString());
        // Starts as the player's current house. For a lord marriage, transferLordCastlesToPlayer
        // below may overwrite it with the house that held the transferred castle, which divorce
        // later restores.
        marriage.setSpouseHouseId(resolveCurrentPlayerHouseId(player));
        marriage.setSourceCastleId(sourceCastleId);
        marriage.setSourceVillage(sourceVillage);
        marriage.setSourceSettler(sourceSettler);
        marriage.setLordMarriage(lordMarriage);
        marriage.setSpouseFamilyStageId(GotDynastyNpcs.familyStage(npc).id());
        marriage.setSpouseAttributes(npc.getNpcAttributes());
        marriage.setSpouseAppearance(npc.getNpcAppearance());
        marriage.setBabyCooldownUnlockDay(0L);

        npc.setCastleNpcId(marriageNpcId);
        npc.setMarriedPlayerUuid(player.method_5845());
        npc.setMarriedPlayerName(player.method_5477().getString());
        npc.setIndependentMarriageNpc(true);
        npc.setBabyCooldownUnlockDay(marriage.getBabyCooldownUnlockDay());
        // Both hand-style slots are emptied. The party loadout fills them again only when the
        // spouse joins the party.
        npc.method_5673(class_1304.field_6173, class_1799.field_8037);
        npc.method_5673(class_1304.field_6171, class_1799.field_8037);
        // Non-lord spouses become noble spouses and are renamed to the player's house surname;
        // lords keep their own name, which restoreTransferredLordCastles relies on to rebuild
        // castle lord names.
        if (!lordMarriage) {
            npc.setNobleSpouse(true);
            applySpouseHouseIdentity(player, npc);
        }
        // Re-read after the possible rename so the profile stores the name the entity now shows.
        marriage.setSpouseName(npc.method_5477().getString());
        // A settler spouse stops being an accepted settler and is reset to the FARMER profession
        // at WOOD tier.
        if (npc instanceof SettlerNpcEntity settler) {
            settler.setAcceptedSettler(false);
            settler.setProfession(SettlerProfession.FARMER);
            settler.setSkillTier(SettlerSkillTier.WOOD);
        }

        // The relation moves from the old id to the new marriage id. The zeroing is skipped for
        // dynasty NPCs because both ids are the same, and zeroing would wipe the value written on
        // the next line.
        if (!dynastyMarriage && !originalNpcId.isBlank()) {
            ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(originalNpcId, 0);
        }
        ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(marriageNpcId, carriedRelation);
        marriage.setTransferredCastleIds(lordMarriage ? transferLordCastlesToPlayer(player, npc) : List.of());

        if (dynastyMarriage && player.method_51469() != null) {
            GotDynastyNpcs.bindDynastyToMarriedPlayer(player.method_51469(), marriageNpcId, player);
        }

        // Settlers are left out of the source refresh. Castle and village sources get refreshed so
        // they can replace the NPC that left.
        String destinationCastleId = resolveMarriageDestinationCastleId(player, sourceCastleId);
        moveSpouseToCastle(player.method_51469(), npc, destinationCastleId);
        if (!sourceSettler) {
            refreshSourcePopulation(player.method_51469(), sourceCastleId, sourceVillage, originalNpcId);
        }
        PlayerHouseService.broadcast(player.method_5682());

        sendResult(player, npc, "positive", random.method_43055(), carriedRelation);
    }

    /**
     * Undoes a marriage found by isMarriedTo. The relation drops to -10. Castles are restored
     * before marriage.clear() because restoreTransferredLordCastles reads the transferred ids,
     * kingdom and house from the profile. Then all spouse flags, party command state and loadout
     * are reset on the entity before method_31472 is called on it.
     */
    public static void handleDivorceAction(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || !isMarriedTo(player, npc)) {
            return;
        }

        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (player.method_51469() != null
                && GotDynastyNpcs.FamilyStage.DYNASTY.id().equals(marriage.getSpouseFamilyStageId())) {
            GotDynastyNpcs.clearDynastyMarriageBinding(player.method_51469(), marriage.getSpouseNpcId());
        }
        ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(marriage.getSpouseNpcId(), -10);
        restoreTransferredLordCastles(player, marriage, npc);

        npc.setMarriedPlayerUuid("");
        npc.setMarriedPlayerName("");
        npc.setIndependentMarriageNpc(false);
        npc.setNobleSpouse(false);
        npc.setMarriagePartyCompanion(false);
        npc.setBabyCooldownUnlockDay(0L);
        npc.clearPartyCommandState();
        clearPartyCompanionLoadout(npc);
        npc.method_31472();
        marriage.clear();
        PlayerHouseService.broadcast(player.method_5682());
        sendResult(player, npc, "negative", player.method_59922().method_43055(), -10);
    }

    public static void handleSummonRequest(class_3222 player) {
        if (player == null || player.method_51469() == null) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        // Not married or spouse already in the party. The broadcast still goes out so the player's
        // view is refreshed even though nothing changed.
        if (!marriage.isMarried() || marriage.isSpouseInParty()) {
            PlayerHouseService.broadcast(player.method_5682());
            return;
        }
        long nowMs = System.currentTimeMillis();
        if (marriage.getSummonCooldownEndsAtMs() > nowMs) {
            PlayerHouseService.broadcast(player.method_5682());
            return;
        }

        // This may load the chunk at the spouse's known castle, or spawn a new spouse at a summon
        // position near the player. When both fail, the method returns without starting the
        // cooldown.
        AbstractKingdomNpcEntity spouse = ensureSpouseEntityNearPlayer(player.method_51469(), player, marriage);
        if (spouse == null) {
            return;
        }
        marriage.setSpouseInParty(false);
        // Marks the spouse as summoned for the current day. synchronizeMarriage keeps them near
        // the player until the day number changes, then sends them home.
        marriage.setSummonedUntilDay(currentMarriageRouteDay(player.method_51469()));
        marriage.setSummonCooldownEndsAtMs(nowMs + SUMMON_COOLDOWN_MS);
        applyNormalMarriageState(player, spouse, marriage);
        teleportSpouseNearPlayer(player, spouse);
        PlayerHouseService.broadcast(player.method_5682());
    }

    public static void handleTakeToPartyAction(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || !isMarriedTo(player, npc)) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        marriage.setSpouseInParty(true);
        // -1 matches no real day. The party flag, not the summon day, now keeps the spouse with
        // the player.
        marriage.setSummonedUntilDay(-1L);
        applyPartyMarriageState(player, npc, marriage);
        teleportSpouseNearPlayer(player, npc);
        PlayerHouseService.broadcast(player.method_5682());
    }

    public static void handleAskToLeaveAction(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || !isMarriedTo(player, npc)) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        marriage.setSpouseInParty(false);
        marriage.setSummonedUntilDay(-1L);
        applyNormalMarriageState(player, npc, marriage);
        // The spouse returns to the same destination the daily sync would choose. When the id
        // names neither a castle nor a village, it is still written on the NPC before method_31472
        // is called.
        String destinationCastleId = resolveMarriageDestinationCastleId(
                player,
                marriage.getSourceCastleId()
        );
        if (!destinationCastleId.isBlank()) {
            if (!moveSpouseToCastle(player.method_51469(), npc, destinationCastleId)) {
                npc.got$setCastle(destinationCastleId);
                npc.method_31472();
            }
        }
        PlayerHouseService.broadcast(player.method_5682());
    }

    /**
     * Reconciles the spouse entity with the profile, in priority order. A party spouse is kept
     * near the player in party state. A spouse summoned today stays near the player in normal
     * state. Otherwise the summon mark is cleared and the spouse is respawned at, or moved to, the
     * destination castle.
     */
    public static void synchronizeMarriage(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (!marriage.isMarried()) {
            return;
        }
        long currentDay = currentMarriageRouteDay(world);
        AbstractKingdomNpcEntity spouse = findSpouseEntity(world, marriage);
        String destinationCastleId = resolveMarriageDestinationCastleId(player, marriage.getSourceCastleId());
        if (marriage.isSpouseInParty()) {
            spouse = ensureSpouseEntityNearPlayer(world, player, marriage);
            if (spouse != null) {
                applyPartyMarriageState(player, spouse, marriage);
            }
            return;
        }
        if (marriage.getSummonedUntilDay() == currentDay) {
            spouse = ensureSpouseEntityNearPlayer(world, player, marriage);
            if (spouse != null) {
                applyNormalMarriageState(player, spouse, marriage);
            }
            return;
        }
        marriage.setSummonedUntilDay(-1L);
        if (spouse == null) {
            respawnMarriageSpouse(world, player, marriage, destinationCastleId, null);
            return;
        }
        applyNormalMarriageState(player, spouse, marriage);
        // The spouse is moved only when the destination differs from its current castle. If no
        // castle or village matches the id, the id is still recorded on the entity before
        // method_31472 is called.
        if (!destinationCastleId.isBlank() && !destinationCastleId.equals(spouse.got$getCastle()) && !moveSpouseToCastle(world, spouse, destinationCastleId)) {
            spouse.got$setCastle(destinationCastleId);
            spouse.method_31472();
        }
    }

    /**
     * The daily pass covers only players who are married and currently in this same world.
     */
    private static void runDailyMarriageSync(class_3218 world, DailyTaskContext context) {
        if (world == null || !GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }
        MinecraftServer server = world.method_8503();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_51469() == world && ((PlayerMarriageHolder) player).got$getMarriageProfile().isMarried()) {
                synchronizeMarriage(world, player);
            }
        }
    }

    /**
     * Village sources refresh their whole population. Castle sources replace the single NPC
     * profile identified by the original id, which is why handleMarryAction captured that id
     * before reassigning it.
     */
    private static void refreshSourcePopulation(class_3218 world,
                                                String sourceCastleId,
                                                boolean sourceVillage,
                                                String originalNpcId) {
        if (world == null || sourceCastleId == null || sourceCastleId.isBlank()) {
            return;
        }
        if (sourceVillage) {
            GotVillages.refreshVillagePopulationForMarriage(world, sourceCastleId);
        } else {
            GotCastles.replaceCastleNpcProfileAfterMarriage(world, sourceCastleId, originalNpcId);
        }
    }

    /**
     * Shows "With <player name>" while the spouse is in the party or summoned today. Otherwise it
     * shows the location name of the castle the daily sync would send them to.
     */
    public static String resolveMarriageLocationName(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return "";
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (!marriage.isMarried()) {
            return "";
        }
        if (marriage.isSpouseInParty() || marriage.getSummonedUntilDay() == currentMarriageRouteDay(world)) {
            return "With " + player.method_5477().getString();
        }
        String destinationCastleId = resolveMarriageDestinationCastleId(player, marriage.getSourceCastleId());
        return GotCastles.resolveCastleLocationName(world, destinationCastleId);
    }

    public static String resolveMarriageDestinationCastleIdForPlayer(class_3222 player) {
        if (player == null) {
            return "";
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        return resolveMarriageDestinationCastleId(player, marriage.getSourceCastleId());
    }

    /**
     * Castles are looked up before villages, so a castle wins when both share an id. The spouse is
     * placed at the block centre (+0.5 on x and z) of the banner or village centre, keeping its
     * rotation. Returns false when neither matches, and callers then handle the id themselves.
     */
    private static boolean moveSpouseToCastle(class_3218 world,
                                              AbstractKingdomNpcEntity npc,
                                              String castleId) {
        if (world == null || npc == null || castleId == null || castleId.isBlank()) {
            return false;
        }
        CastleInstance castle = GotCastles.getWorldState(world).get(castleId);
        if (castle != null) {
            class_2338 target = castle.getBannerPos();
            npc.got$setCastle(castleId);
            npc.setPointOfInterest(target);
            npc.method_5808(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, npc.method_36454(), npc.method_36455());
            return true;
        }
        VillageInstance village = VillageWorldState.get(world).get(castleId);
        if (village != null) {
            class_2338 target = village.getCenterPos();
            npc.got$setCastle(castleId);
            npc.setPointOfInterest(target);
            npc.method_5808(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, npc.method_36454(), npc.method_36455());
            return true;
        }
        return false;
    }

    /**
     * Priority: castles the player owns (excluding player_claim), then the castle bound to the
     * player, then the fallback. Owned castles are sorted by id and rotate once per day. With 3
     * castles, day 10 and a UUID hash of 5, (10 + 5) floorMod 3 = 0 picks the first. floorMod
     * keeps the index non-negative even when the hash is negative.
     */
    private static String resolveMarriageDestinationCastleId(class_3222 player, String fallbackCastleId) {
        if (player == null || player.method_51469() == null) {
            return fallbackCastleId == null ? "" : fallbackCastleId;
        }
        List<CastleInstance> ownedCastles = GotCastles.getWorldState(player.method_51469()).getAll().stream()
                .filter(castle -> player.method_5667().equals(castle.getOwnerPlayerUuid()))
                .filter(castle -> !"player_claim".equals(castle.getDefinitionId()))
                .sorted(Comparator.comparing(CastleInstance::getId))
                .toList();
        if (!ownedCastles.isEmpty()) {
            long day = player.method_51469().method_8532() / 24000L;
            return ownedCastles.get(Math.floorMod((int) (day + player.method_5667().hashCode()), ownedCastles.size())).getId();
        }
        String boundCastleId = ((CastleHolder) player).got$getCastle();
        if (boundCastleId != null && !boundCastleId.isBlank()) {
            return boundCastleId;
        }
        return fallbackCastleId == null ? "" : fallbackCastleId;
    }

    /**
     * Hands the player every castle not owned by a player whose owner kingdom matches the lord's
     * kingdom and whose lord name equals the lord's name. Before each castle changes hands, its
     * old house is written into the profile so divorce can restore it. With several matches, the
     * last one's house is kept. Returns an unmodifiable list of the castle ids.
     */
    private static List<String> transferLordCastlesToPlayer(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || player.method_51469() == null) {
            return List.of();
        }
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String newKingdomId = character.getSelectedKingdomId();
        String newHouseId = resolveCurrentPlayerHouseId(player);
        String lordName = npc.method_5477().getString();
        List<String> transferred = new ArrayList<>();
        for (CastleInstance castle : GotCastles.getWorldState(player.method_51469()).getAll()) {
            if (castle.getOwnerPlayerUuid() != null) {
                continue;
            }
            if (!npc.getKingdomId().toString().equals(castle.getOwnerKingdomId())) {
                continue;
            }
            if (!lordName.equals(castle.getLordName())) {
                continue;
            }
            ((PlayerMarriageHolder) player).got$getMarriageProfile().setSpouseHouseId(castle.getOwnerHouseId());
            castle.setOwnerPlayerUuid(player.method_5667());
            castle.setOwnerKingdomId(newKingdomId);
            castle.setOwnerHouseId(newHouseId);
            castle.setLordName(player.method_5477().getString());
            transferred.add(castle.getId());
        }
        if (!transferred.isEmpty()) {
            // Called on the castle world state only when at least one castle changed hands.
            GotCastles.getWorldState(player.method_51469()).method_80();
        }
        return List.copyOf(transferred);
    }

    /**
     * Castles that no longer exist, or that the player no longer owns, are skipped, so a castle
     * lost in the meantime is not taken back. The others go back to the spouse's kingdom and
     * house, take the spouse's current name as lord name, and have their population refreshed.
     */
    private static void restoreTransferredLordCastles(class_3222 player,
                                                      PlayerMarriageProfile marriage,
                                                      AbstractKingdomNpcEntity spouse) {
        if (player == null || marriage == null || spouse == null || player.method_51469() == null) {
            return;
        }
        for (String castleId : marriage.getTransferredCastleIds()) {
            CastleInstance castle = GotCastles.getWorldState(player.method_51469()).get(castleId);
            if (castle == null) {
                continue;
            }
            if (!player.method_5667().equals(castle.getOwnerPlayerUuid())) {
                continue;
            }
            castle.setOwnerPlayerUuid(null);
            castle.setOwnerKingdomId(marriage.getSpouseKingdomId());
            castle.setOwnerHouseId(marriage.getSpouseHouseId());
            castle.setLordName(spouse.method_5477().getString());
            GotCastles.refreshCastlePopulationForMarriage(player.method_51469(), castleId);
        }
        GotCastles.getWorldState(player.method_51469()).method_80();
    }

    @Nullable
    private static AbstractKingdomNpcEntity findSpouseEntity(class_3218 world, PlayerMarriageProfile marriage) {
        if (world == null || marriage == null || marriage.getSpouseNpcUuid() == null) {
            return null;
        }
        class_1297 direct = world.method_14190(marriage.getSpouseNpcUuid());
        if (direct instanceof AbstractKingdomNpcEntity npc) {
            return npc;
        }
        return null;
    }

    @Nullable
    private static AbstractKingdomNpcEntity findSpouseEntity(class_3218 world,
                                                            PlayerMarriageProfile marriage,
                                                            @Nullable String knownCastleId,
                                                            boolean loadKnownChunk) {
        AbstractKingdomNpcEntity direct = findSpouseEntity(world, marriage);
        if (direct != null || !loadKnownChunk || world == null || marriage == null) {
            return direct;
        }
        class_2338 knownPos = resolveKnownSpousePos(world, knownCastleId, marriage.getSourceCastleId());
        if (knownPos == null) {
            return null;
        }
        loadChunkAt(world, knownPos);
        direct = findSpouseEntity(world, marriage);
        if (direct != null) {
            return direct;
        }
        class_238 searchBox = class_238.method_30048(class_243.method_24953(knownPos), 192D, 96D, 192D);
        List<AbstractKingdomNpcEntity> matches = world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                npc -> npc.method_5805()
                        && marriage.getSpouseNpcId().equals(npc.getPersistentNpcId())
                        && (marriage.getSpouseNpcUuid() == null || marriage.getSpouseNpcUuid().equals(npc.method_5667()))
        );
        return matches.isEmpty() ? null : matches.getFirst();
    }

    /**
     * Looks up the spouse without loading chunks and, if absent, respawns them at the destination
     * castle or village; the result is null when that id resolves to neither.
     */
    private static AbstractKingdomNpcEntity ensureSpouseEntity(class_3218 world,
                                                               class_3222 player,
                                                               PlayerMarriageProfile marriage,
                                                               @Nullable String destinationCastleId) {
        AbstractKingdomNpcEntity spouse = findSpouseEntity(world, marriage, destinationCastleId, false);
        if (spouse != null) {
            return spouse;
        }
        return respawnMarriageSpouse(world, player, marriage, destinationCastleId, null);
    }

    /**
     * Searches with chunk loading around the destination first. If that fails, it respawns the
     * spouse at a troop summon position near the player, seeded by the spouse id's hash, with an
     * empty castle id.
     */
    private static AbstractKingdomNpcEntity ensureSpouseEntityNearPlayer(class_3218 world,
                                                                         class_3222 player,
                                                                         PlayerMarriageProfile marriage) {
        String destinationCastleId = resolveMarriageDestinationCastleId(player, marriage.getSourceCastleId());
        AbstractKingdomNpcEntity spouse = findSpouseEntity(world, marriage, destinationCastleId, true);
        if (spouse != null) {
            return spouse;
        }
        class_2338 summonPos = GotTroops.findTroopSummonPos(world, player.method_24515(), marriage.getSpouseNpcId().hashCode());
        return respawnMarriageSpouse(world, player, marriage, "", summonPos);
    }

    @Nullable
    private static AbstractKingdomNpcEntity respawnMarriageSpouse(class_3218 world,
                                                                  class_3222 player,
                                                                  PlayerMarriageProfile marriage,
                                                                  @Nullable String destinationCastleId,
                                                                  @Nullable class_2338 overridePos) {
        if (world == null || player == null || marriage == null) {
            return null;
        }
        class_2960 kingdomId = class_2960.method_12829(marriage.getSpouseKingdomId());
        Kingdom kingdom = kingdomId == null ? null : GotKingdoms.get(kingdomId);
        if (kingdom == null) {
            return null;
        }
        AbstractKingdomNpcEntity spouse;
        // A dynasty spouse takes its kingdom, house, owner, parents, birth day and arms from
        // DynastyNpcWorldState when the profile is found there. Otherwise the lord or civilian
        // type of the stored kingdom is used, depending on the lord-marriage flag.
        if (GotDynastyNpcs.FamilyStage.DYNASTY.id().equals(marriage.getSpouseFamilyStageId())) {
            spouse = GotEntities.DYNASTY_NPC.method_5883(world);
            if (spouse instanceof AbstractDynastyNpcEntity dynastyNpc) {
                DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(marriage.getSpouseNpcId());
                if (profile != null) {
                    dynastyNpc.setDynastyKingdomId(class_2960.method_60654(profile.kingdomId()));
                    dynastyNpc.setDynastyHouseId(profile.houseId());
                    dynastyNpc.setOwnerPlayerUuid(profile.ownerPlayerUuid());
                    dynastyNpc.setOwnerPlayerName(profile.ownerPlayerName());
                    dynastyNpc.setOtherParentName(profile.otherParentName());
                    dynastyNpc.setFamilyStage(GotDynastyNpcs.FamilyStage.DYNASTY);
                    dynastyNpc.setBornDay(profile.bornDay());
                    dynastyNpc.setOwnerSmallArms(profile.ownerSmallArms());
                }
            }
        } else {
            class_1299<? extends AbstractKingdomNpcEntity> entityType = marriage.isLordMarriage()
                    ? GotEntities.lordTypeForKingdom(kingdom)
                    : GotEntities.civilianTypeForKingdom(kingdom);
            if (entityType == null) {
                return null;
            }
            spouse = entityType.method_5883(world);
        }
        if (spouse == null) {
            return null;
        }
        class_2338 targetPos;
        // Without an override position, the destination must resolve to a castle banner or village
        // centre; otherwise the new entity is dropped and null returned.
        if (overridePos != null) {
            targetPos = overridePos;
        } else {
            if (destinationCastleId == null || destinationCastleId.isBlank()) {
                return null;
            }
            CastleInstance castle = GotCastles.getWorldState(world).get(destinationCastleId);
            if (castle != null) {
                targetPos = castle.getBannerPos();
            } else {
                VillageInstance village = VillageWorldState.get(world).get(destinationCastleId);
                if (village == null) {
                    return null;
                }
                targetPos = village.getCenterPos();
            }
        }
        spouse.method_5808(
                targetPos.method_10263() + 0.5D,
                targetPos.method_10264(),
                targetPos.method_10260() + 0.5D,
                world.field_9229.method_43057() * 360.0F,
                0.0F
        );
        // Without a stored UUID, a name-based UUID is derived from the UTF-8 bytes of the spouse
        // id, so each respawn of the same spouse gets the same UUID.
        spouse.method_5826(marriage.getSpouseNpcUuid() == null
                ? UUID.nameUUIDFromBytes(marriage.getSpouseNpcId().getBytes(StandardCharsets.UTF_8))
                : marriage.getSpouseNpcUuid());
        spouse.method_5943(world, world.method_8404(targetPos), class_3730.field_16474, null);
        spouse.got$setCastle(destinationCastleId == null ? "" : destinationCastleId);
        spouse.setCastleNpcId(marriage.getSpouseNpcId());
        spouse.setPointOfInterest(targetPos);
        spouse.setMarriedPlayerUuid(player.method_5845());
        spouse.setMarriedPlayerName(player.method_5477().getString());
        spouse.setIndependentMarriageNpc(true);
        spouse.setNobleSpouse(!marriage.isLordMarriage());
        spouse.setBabyCooldownUnlockDay(marriage.getBabyCooldownUnlockDay());
        spouse.setNpcAttributes(marriage.getSpouseAttributes());
        spouse.setNpcAppearance(marriage.getSpouseAppearance());
        spouse.method_5665(class_2561.method_43470(marriage.getSpouseName()));
        clearPartyCompanionLoadout(spouse);
        if (!marriage.isLordMarriage()) {
            applySpouseHouseIdentity(player, spouse);
            marriage.setSpouseName(spouse.method_5477().getString());
        }
        if (GotDynastyNpcs.FamilyStage.DYNASTY.id().equals(marriage.getSpouseFamilyStageId())) {
            GotDynastyNpcs.bindDynastyToMarriedPlayer(world, marriage.getSpouseNpcId(), player);
        }
        world.method_8649(spouse);
        // The entity's flags are applied in party or normal form to match the profile, since a
        // fresh entity carries none of them.
        if (marriage.isSpouseInParty()) {
            applyPartyMarriageState(player, spouse, marriage);
        } else {
            applyNormalMarriageState(player, spouse, marriage);
        }
        return spouse;
    }

    /**
     * Safe to call repeatedly. It rewrites the marriage flags, clears party command state and
     * loadout, and for non-lord spouses reapplies the current house surname and stores the
     * resulting name. A change of house is therefore picked up on the next call.
     */
    private static void applyNormalMarriageState(class_3222 player,
                                                 AbstractKingdomNpcEntity spouse,
                                                 PlayerMarriageProfile marriage) {
        if (player == null || spouse == null || marriage == null) {
            return;
        }
        spouse.setMarriedPlayerUuid(player.method_5845());
        spouse.setMarriedPlayerName(player.method_5477().getString());
        spouse.setIndependentMarriageNpc(true);
        spouse.setMarriagePartyCompanion(false);
        spouse.setBabyCooldownUnlockDay(marriage.getBabyCooldownUnlockDay());
        spouse.clearPartyCommandState();
        clearPartyCompanionLoadout(spouse);
        if (!marriage.isLordMarriage()) {
            spouse.setNobleSpouse(true);
            applySpouseHouseIdentity(player, spouse);
            marriage.setSpouseName(spouse.method_5477().getString());
        }
    }

    /**
     * Builds on the normal state first, then makes the spouse a companion. It gets a RECALL
     * command from its own position toward the player, LINE formation, the player's yaw, and the
     * equipped loadout.
     */
    private static void applyPartyMarriageState(class_3222 player,
                                                AbstractKingdomNpcEntity spouse,
                                                PlayerMarriageProfile marriage) {
        applyNormalMarriageState(player, spouse, marriage);
        spouse.setMarriagePartyCompanion(true);
        spouse.setPartyCommandType(CommanderActionType.RECALL);
        spouse.setPartyCommandOrigin(spouse.method_24515());
        spouse.setPartyFormationType(PartyFormationType.LINE);
        spouse.setPartyCommandTarget(player.method_24515());
        spouse.setPartyCommandFacingYaw(player.method_36454());
        equipPartyCompanionLoadout(player, spouse);
    }

    /**
     * Armour comes from the player's current house, falling back to the kingdom armour. Entries 0
     * to 3 go to four slots in order, and only when there are at least four entries. Otherwise
     * fixed class_1802 items are used. A steel sword goes in the field_6173 slot and field_6171 is
     * emptied.
     */
    private static void equipPartyCompanionLoadout(class_3222 player, AbstractKingdomNpcEntity spouse) {
        if (player == null || spouse == null) {
            return;
        }
        class_1792[] armor = GotCastles.resolveArmorForHouse(resolveCurrentPlayerHouseId(player), spouse.getKingdomId());
        if (armor == null) {
            armor = GotKingdomArmor.armorForKingdom(spouse.getKingdomId());
        }
        spouse.method_5673(class_1304.field_6173, new class_1799(GotItems.STEEL_SWORD));
        spouse.method_5673(class_1304.field_6171, class_1799.field_8037);
        if (armor != null && armor.length >= 4) {
            spouse.method_5673(class_1304.field_6169, new class_1799(armor[0]));
            spouse.method_5673(class_1304.field_6174, new class_1799(armor[1]));
            spouse.method_5673(class_1304.field_6172, new class_1799(armor[2]));
            spouse.method_5673(class_1304.field_6166, new class_1799(armor[3]));
        } else {
            spouse.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
            spouse.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
            spouse.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396));
            spouse.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8660));
        }
    }

    /**
     * Empties the same six slots equipPartyCompanionLoadout fills, so a spouse leaving the party
     * keeps no gear.
     */
    private static void clearPartyCompanionLoadout(AbstractKingdomNpcEntity spouse) {
        if (spouse == null) {
            return;
        }
        spouse.method_5673(class_1304.field_6173, class_1799.field_8037);
        spouse.method_5673(class_1304.field_6171, class_1799.field_8037);
        spouse.method_5673(class_1304.field_6169, class_1799.field_8037);
        spouse.method_5673(class_1304.field_6174, class_1799.field_8037);
        spouse.method_5673(class_1304.field_6172, class_1799.field_8037);
        spouse.method_5673(class_1304.field_6166, class_1799.field_8037);
    }

    private static void teleportSpouseNearPlayer(class_3222 player, AbstractKingdomNpcEntity spouse) {
        if (player == null || spouse == null || player.method_51469() == null) {
            return;
        }
        // The summon position is seeded from the entity's method_5628 value. The spouse faces the
        // player's yaw, and its point of interest and party target move to the player.
        class_2338 summonPos = GotTroops.findTroopSummonPos(player.method_51469(), player.method_24515(), spouse.method_5628());
        spouse.method_5808(summonPos.method_10263() + 0.5D, summonPos.method_10264(), summonPos.method_10260() + 0.5D, player.method_36454(), spouse.method_36455());
        spouse.setPointOfInterest(summonPos);
        spouse.setPartyCommandTarget(player.method_24515());
    }

    @Nullable
    private static class_2338 resolveKnownSpousePos(class_3218 world,
                                                   @Nullable String primaryCastleId,
                                                   @Nullable String fallbackCastleId) {
        class_2338 primary = resolveCastleOrVillagePos(world, primaryCastleId);
        if (primary != null) {
            return primary;
        }
        return resolveCastleOrVillagePos(world, fallbackCastleId);
    }

    @Nullable
    private static class_2338 resolveCastleOrVillagePos(class_3218 world, @Nullable String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return null;
        }
        CastleInstance castle = GotCastles.getWorldState(world).get(castleId);
        if (castle != null) {
            return castle.getBannerPos();
        }
        VillageInstance village = VillageWorldState.get(world).get(castleId);
        return village == null ? null : village.getCenterPos();
    }

    private static void loadChunkAt(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        // Shifting by 4 turns block coordinates into chunk coordinates. x = 100 gives 6, and x =
        // -1 gives -1 because the arithmetic shift rounds down.
        world.method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /**
     * Replaces everything after the NPC's first name with the surname of the player's current
     * house. For example "Ana Vale" with house "Hill (North)" becomes "Ana Hill". When no surname
     * results, the name is left alone.
     */
    private static void applySpouseHouseIdentity(class_3222 player, AbstractKingdomNpcEntity npc) {
        String houseName = resolveHouseName(player.method_51469(), resolveCurrentPlayerHouseId(player), ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId());
        String surname = normalizeHouseSurname(houseName);
        if (surname.isBlank()) {
            return;
        }
        String firstName = extractFirstName(npc.method_5477().getString());
        npc.method_5665(class_2561.method_43470(firstName + " " + surname));
    }

    /**
     * Ends the marriage like divorce, restoring castles before the profile is cleared. Unlike
     * divorce, it applies no relation penalty, does not clear party command state or loadout, and
     * sends no chat result.
     */
    public static void handleChildbirthDeath(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (player.method_51469() != null
                && GotDynastyNpcs.FamilyStage.DYNASTY.id().equals(marriage.getSpouseFamilyStageId())) {
            GotDynastyNpcs.clearDynastyMarriageBinding(player.method_51469(), marriage.getSpouseNpcId());
        }
        restoreTransferredLordCastles(player, marriage, npc);
        npc.setMarriedPlayerUuid("");
        npc.setMarriedPlayerName("");
        npc.setIndependentMarriageNpc(false);
        npc.setNobleSpouse(false);
        npc.setMarriagePartyCompanion(false);
        npc.setBabyCooldownUnlockDay(0L);
        npc.method_31472();
        marriage.clear();
        PlayerHouseService.broadcast(player.method_5682());
    }

    /**
     * Membership in a custom player house wins. Otherwise the selected character option id is used
     * as the house id.
     */
    public static String resolveCurrentPlayerHouseId(class_3222 player) {
        PlayerHouseDefinition customHouse = PlayerHouseService.getForParticipant(player.method_51469(), player.method_5667());
        if (customHouse != null) {
            return customHouse.houseId();
        }
        return ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedOptionId();
    }

    /**
     * Tries in order the custom house's display name, the character option's house name, and the
     * default option of the given kingdom. Returns "" when none has a name or the kingdom id does
     * not parse.
     */
    public static String resolveHouseName(class_3218 world, String houseId, String kingdomId) {
        if (PlayerHouseService.isCustomHouseId(houseId)) {
            PlayerHouseDefinition customHouse = PlayerHouseService.get(world, houseId);
            if (customHouse != null && !customHouse.displayName().isBlank()) {
                return customHouse.displayName();
            }
        }
        CharacterSelectionOption option = GotCharacterOptions.get(houseId);
        if (option != null && !option.houseDisplayName().isBlank()) {
            return option.houseDisplayName();
        }
        class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
        CharacterSelectionOption fallback = kingdomIdentifier == null ? null : GotCharacterOptions.getByKingdomId(kingdomIdentifier);
        return fallback == null ? "" : fallback.houseDisplayName();
    }

    /**
     * Cuts at the first '(' and trims. "Hill (North)" gives "Hill", while "(North)" gives "",
     * which makes applySpouseHouseIdentity skip the rename.
     */
    public static String normalizeHouseSurname(String houseName) {
        if (houseName == null || houseName.isBlank()) {
            return "";
        }
        int parentheticalIndex = houseName.indexOf('(');
        String cleaned = parentheticalIndex >= 0 ? houseName.substring(0, parentheticalIndex) : houseName;
        return cleaned.trim();
    }

    /**
     * Takes the text before the first space. A leading space makes the separator 0, so the whole
     * trimmed string is returned. Null or blank names give "Unknown".
     */
    public static String extractFirstName(String fullName) {
        if (fullName == null || fullName.isBlank()) {
            return "Unknown";
        }
        int separator = fullName.indexOf(' ');
        return separator > 0 ? fullName.substring(0, separator).trim() : fullName.trim();
    }

    public static boolean isNightsWatchPlayer(class_3222 player) {
        if (player == null) {
            return false;
        }
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        // The player check compares the full namespaced kingdom id, while the NPC check below
        // compares only the path, so an NPC from any namespace with path the_nights_watch is
        // blocked.
        return profile != null && "agob:the_nights_watch".equals(profile.getSelectedKingdomId());
    }

    public static boolean isNightsWatchNpc(@Nullable AbstractKingdomNpcEntity npc) {
        return npc != null && npc.getKingdomId() != null && "the_nights_watch".equals(npc.getKingdomId().method_12832());
    }

    private static boolean isNightsWatchMarriageBlocked(class_3222 player, AbstractKingdomNpcEntity npc) {
        return isNightsWatchPlayer(player) || isNightsWatchNpc(npc);
    }

    private static long currentMarriageRouteDay(class_3218 world) {
        // Day number from dividing by 24,000, e.g. 48,000 gives day 2. It must match the divisor
        // in resolveMarriageDestinationCastleId so summons and castle rotation change on the same
        // boundary.
        return world == null ? -1L : world.method_8532() / 24_000L;
    }

    public static float charismaSuccessBonus(class_3222 player) {
        if (player == null) {
            return 0.0f;
        }
        // Each charisma point adds 0.5%, and negative totals give no bonus. 20 points give 0.10.
        int charisma = ((PlayerSkillHolder) player).got$getSkillProfile().get(SkillAttributeType.CHARISMA).getPoints();
        return Math.max(0.0f, charisma * 0.005f);
    }

    private static float baseMarriageSuccessChance(class_3222 player, AbstractKingdomNpcEntity npc) {
        // Lords start at 10% and everyone else at 25%, capped at 1.0. A non-lord reaches certainty
        // at 150 charisma (0.25 + 0.75).
        float base = npc != null && npc.getNpcRole() == KingdomNpcRole.LORD ? 0.10f : 0.25f;
        return Math.min(1.0f, base + charismaSuccessBonus(player));
    }

    private static boolean hasRequiredLordMarriageTitle(class_3222 player) {
        if (player == null) {
            return false;
        }
        ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        // A missing title fails. Tier 2 or above lets the player propose to lords in canMarryNpc.
        return title != null && title.getTier() >= 2;
    }

    private static void sendResult(class_3222 player,
                                   AbstractKingdomNpcEntity npc,
                                   String responseTypeId,
                                   long seed,
                                   int updatedRelation) {
        // The same seed goes into chooseDialogueContext and the payload. An NPC without a kingdom
        // sends "" as its kingdom id.
        String kingdomId = npc.getKingdomId() == null ? "" : npc.getKingdomId().toString();
        GotPlayerKingdomActions.DialogueContext dialogueContext = GotPlayerKingdomActions.chooseDialogueContext(player, kingdomId, updatedRelation, seed);
        ServerPlayNetworking.send(player, new NpcChatResultPayload(
                npc.method_5628(),
                responseTypeId,
                seed,
                updatedRelation,
                kingdomId,
                dialogueContext.contextId(),
                dialogueContext.subjectName()
        ));
    }
}
