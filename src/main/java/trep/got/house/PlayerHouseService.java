/*
 * Keeps every online client's copy of the player-made houses and house rosters in step with the
 * server. Definitions live in the PlayerHouseWorldState of one state world, which is the
 * ICEANDFIRE dimension when the server has it loaded and otherwise the caller's world.
 * createPayload gathers house entries, member entries for online players with their spouses and
 * dynasty children, AI lord spouses, lineage members and house lords into one
 * PlayerHouseStatePayload. A SyncTracker per server holds a revision counter, the revision and
 * world last sent to each player, and a hash of every source the payload reads. broadcastIfChanged
 * bumps the revision when that hash moves and resends only to players who are behind; initialize
 * must run first so the disconnect and stop hooks exist.
 */
package trep.got.house;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.castle.HouseLordWorldState;
import trep.got.castle.KingdomLeaderWorldState;
import trep.got.castle.PendingCastleOwnershipWorldState;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.entity.AbstractDynastyNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.family.DynastyNpcWorldState;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotNpcMarriage;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.relations.PlayerMarriageProfile;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.world.dimension.GotDimensionKeys;

public final class PlayerHouseService {
    /**
     * Keyed by server instance identity, not equals, so each running server gets its own tracker;
     * entries are dropped by the SERVER_STOPPED hook.
     */
    private static final Map<MinecraftServer, SyncTracker> SYNC_TRACKERS = new IdentityHashMap<>();
    /**
     * Guards initialize so that repeated calls do not register the event hooks twice, which would
     * run each handler twice per event.
     */
    private static boolean initialized;

    private PlayerHouseService() {}

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // When a player leaves, their record is dropped so a later rejoin counts as never synced,
        // and the revision is bumped because the member list sent to everyone else now has one
        // player fewer.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SyncTracker tracker = SYNC_TRACKERS.get(server);
            if (tracker != null) {
                tracker.forget(handler.field_14140.method_5667());
            }
            markDirty(server);
            // Deferred with server.execute so the broadcast runs as a later server task, by which
            // point the leaving player should no longer be in the online player list it reads.
            server.execute(() -> broadcastIfChanged(server));
        });
        // Removes this server's tracker so a stopped server's recipient map and signature are not
        // kept or reused.
        ServerLifecycleEvents.SERVER_STOPPED.register(SYNC_TRACKERS::remove);
    }

    @Nullable
    public static PlayerHouseDefinition get(class_3218 world, String houseId) {
        return world == null ? null : PlayerHouseWorldState.get(world).getByHouseId(houseId);
    }

    @Nullable
    public static PlayerHouseDefinition getForOwner(class_3218 world, UUID ownerUuid) {
        return world == null || ownerUuid == null
            ? null
            : PlayerHouseWorldState.get(world).getByOwnerUuid(ownerUuid.toString());
    }

    @Nullable
    public static PlayerHouseDefinition getForMember(class_3218 world, UUID memberUuid) {
        return world == null || memberUuid == null
            ? null
            : PlayerHouseWorldState.get(world).getByMemberUuid(memberUuid.toString());
    }

    @Nullable
    public static PlayerHouseDefinition getForParticipant(class_3218 world, UUID playerUuid) {
        return world == null || playerUuid == null
            ? null
            : PlayerHouseWorldState.get(world).getByParticipantUuid(playerUuid.toString());
    }

    /**
     * Applies a kingdom and house choice to the player and pushes the effects outward: the
     * character profile first, then a married player's spouse kingdom and house, then the dynasty
     * NPC names and ids, then castle ownership, and finally the selection state, claim outlines
     * and castle map sent to clients.
     */
    public static void applyHouseSelection(class_3222 player, String kingdomId, String houseId) {
        if (player == null) {
            return;
        }

        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        character.setSelectedKingdomId(kingdomId);
        character.setSelectedOptionId(houseId);
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (marriage.isMarried()) {
            marriage.setSpouseKingdomId(kingdomId);
            marriage.setSpouseHouseId(houseId);
        }
        syncDynastyIdentity(player, kingdomId, houseId);
        GotCastles.updatePlayerOwnedCastlesToKingdom(player.method_51469(), player.method_5667(), kingdomId, houseId);
        GotCastles.updateDynastyOwnedCastlesForPlayer(player.method_51469(), player);
        GotCharacters.sendCharacterSelectionState(player);
        GotCastles.syncExternalClaimOutlines(player.method_51469());
        GotCastles.syncCastleMapToPlayers(player.method_51469());
    }

    /**
     * Builds a new definition and stores it under the owner, keeping the previous definition's
     * member set so replacing name, colours or kingdom does not drop members. The house id comes
     * only from the owner UUID, so a replaced house keeps the same id.
     */
    public static PlayerHouseDefinition createOrReplace(class_3222 player, String kingdomId, String lordHouseId, String displayName, int[] sigilColors) {
        // House state is read from the shared state world, not necessarily the dimension the
        // player stands in.
        class_3218 stateWorld = resolveHouseStateWorld(player.method_5682(), player.method_51469());
        PlayerHouseDefinition existing = getForOwner(stateWorld, player.method_5667());
        PlayerHouseDefinition definition = new PlayerHouseDefinition(
            player.method_5845(),
            createHouseId(player.method_5667()),
            kingdomId,
            lordHouseId,
            displayName,
            sigilColors,
            existing == null ? Set.of() : existing.memberUuids()
        );
        PlayerHouseWorldState.get(stateWorld).put(definition);
        return definition;
    }

    /**
     * Matches the prefix createHouseId adds, so any id produced there is recognised here; a null
     * id is not custom.
     */
    public static boolean isCustomHouseId(String houseId) {
        return houseId != null && houseId.startsWith("player_house_");
    }

    /**
     * Sends the full payload now and records the current revision for this player, so a following
     * broadcastIfChanged skips them until the revision moves or their state world changes.
     */
    public static void syncTo(class_3222 player) {
        class_3218 stateWorld = resolveHouseStateWorld(player.method_5682(), player.method_51469());
        ServerPlayNetworking.send(player, createPayload(stateWorld));
        tracker(player.method_5682()).markSent(player, stateWorld);
    }

    /**
     * Same as the overload above but sends through the supplied PacketSender instead of
     * ServerPlayNetworking.
     */
    public static void syncTo(class_3222 player, PacketSender sender) {
        class_3218 stateWorld = resolveHouseStateWorld(player.method_5682(), player.method_51469());
        sender.sendPacket(createPayload(stateWorld));
        tracker(player.method_5682()).markSent(player, stateWorld);
    }

    /**
     * Forces a send to every online player: bumping the revision makes every recorded recipient
     * revision stale before the conditional broadcast runs.
     */
    public static void broadcast(MinecraftServer server) {
        markDirty(server);
        broadcastIfChanged(server);
    }

    public static void markDirty(MinecraftServer server) {
        if (server == null) {
            return;
        }
        tracker(server).markDirty();
    }

    /**
     * Sends a fresh payload only to players whose recorded revision or state world differs from
     * the tracker's; does nothing with no server or no players online, and in that case the source
     * signature is not observed either.
     */
    public static void broadcastIfChanged(MinecraftServer server) {
        if (server == null) {
            return;
        }

        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) {
            return;
        }

        SyncTracker tracker = tracker(server);
        // A source hash different from the last one seen bumps the revision, which is how changes
        // made without calling markDirty still reach clients.
        tracker.observeSourceSignature(currentSourceSignature(server, players));

        boolean needsPayload = false;
        // Stops at the first player behind so that payloads, which are costly to build, are only
        // built when someone needs one.
        for (class_3222 player : players) {
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            if (tracker.needsSync(player, stateWorld)) {
                needsPayload = true;
                break;
            }
        }

        if (!needsPayload) {
            return;
        }

        // One payload per distinct state world, shared by every player who resolves to it; since
        // resolveHouseStateWorld returns the ICEANDFIRE world for everyone when it exists, this
        // usually holds one entry.
        Map<class_3218, PlayerHouseStatePayload> payloadsByWorld = new IdentityHashMap<>();
        for (class_3222 player : players) {
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            payloadsByWorld.computeIfAbsent(stateWorld, PlayerHouseService::createPayload);
        }

        // The sources are hashed again after the payloads are built; if the hash differs from the
        // first observation the revision is bumped, so the send loop below then targets every
        // player.
        long postBuildSourceSignature = currentSourceSignature(server, players);
        tracker.observeSourceSignature(postBuildSourceSignature);

        for (class_3222 player : players) {
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            if (!tracker.needsSync(player, stateWorld)) {
                continue;
            }

            ServerPlayNetworking.send(player, payloadsByWorld.get(stateWorld));
            tracker.markSent(player, stateWorld);
        }

        // The post-build hash becomes the baseline, so the next call compares against the state
        // these payloads were built from.
        tracker.recordSourceSignature(postBuildSourceSignature);
    }

    /**
     * On join every online player, not only the newcomer, gets the payload at a new revision,
     * since the member list now includes the joining player. The newcomer's copy goes through the
     * given sender, the others through ServerPlayNetworking.
     */
    public static void syncOnJoin(MinecraftServer server, class_3222 joiningPlayer, PacketSender sender) {
        if (server == null || joiningPlayer == null) {
            return;
        }

        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) {
            return;
        }

        // Bumping the revision before marking each player sent leaves them all recorded at the new
        // revision, so a later broadcastIfChanged sends nothing until a source changes.
        markDirty(server);
        SyncTracker tracker = tracker(server);
        Map<class_3218, PlayerHouseStatePayload> payloadsByWorld = new IdentityHashMap<>();
        for (class_3222 player : players) {
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            PlayerHouseStatePayload payload = payloadsByWorld.computeIfAbsent(stateWorld, PlayerHouseService::createPayload);
            if (player == joiningPlayer) {
                sender.sendPacket(payload);
            } else {
                ServerPlayNetworking.send(player, payload);
            }
            tracker.markSent(player, stateWorld);
        }
        // Recording the hash here means the join itself is not seen as a source change by the next
        // broadcastIfChanged.
        tracker.recordSourceSignature(currentSourceSignature(server, players));
    }

    /**
     * A null world gives a null server and a null fallback, so the result is an empty payload with
     * three empty lists.
     */
    public static PlayerHouseStatePayload createPayload(class_3218 world) {
        class_3218 stateWorld = resolveHouseStateWorld(world == null ? null : world.method_8503(), world);
        if (stateWorld == null) {
            return new PlayerHouseStatePayload(List.of(), List.of(), List.of());
        }

        List<PlayerHouseStatePayload.Entry> entries = PlayerHouseWorldState.get(stateWorld)
            .getAll()
            .stream()
            .map(definition -> new PlayerHouseStatePayload.Entry(
                definition.ownerUuid(),
                definition.houseId(),
                definition.kingdomId(),
                definition.lordHouseId(),
                definition.displayName(),
                definition.sigilColors()
            ))
            .toList();
        // Member order is online players, each followed by their spouse and dynasty children, then
        // AI lord spouses, then lineage members; the list is copied to a mutable one because
        // createMemberEntries returns an unmodifiable list.
        List<PlayerHouseStatePayload.MemberEntry> members = createMemberEntries(stateWorld);
        members = new ArrayList<>(members);
        members.addAll(createAiLordSpouseEntries(stateWorld));
        members.addAll(HouseLineageService.createAiLineageMemberEntries(stateWorld));
        List<PlayerHouseStatePayload.HouseLordEntry> houseLords = createHouseLordEntries(stateWorld);
        return new PlayerHouseStatePayload(entries, List.copyOf(members), houseLords);
    }

    /**
     * Prefers the ICEANDFIRE dimension when the server has it loaded, so all house state is shared
     * across dimensions; otherwise the fallback world is used, which may be null.
     */
    public static class_3218 resolveHouseStateWorld(MinecraftServer server, class_3218 fallback) {
        if (server != null) {
            class_3218 gotWorld = server.method_3847(GotDimensionKeys.ICEANDFIRE);
            if (gotWorld != null) {
                return gotWorld;
            }
        }
        return fallback;
    }

    /**
     * Builds one entry per online player of the world's server, not only players inside this
     * world, and skips players whose kingdom or house id is blank after the custom-house override.
     */
    private static List<PlayerHouseStatePayload.MemberEntry> createMemberEntries(class_3218 world) {
        if (world == null || world.method_8503() == null) {
            return List.of();
        }

        List<PlayerHouseStatePayload.MemberEntry> members = new ArrayList<>();
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            PlayerCharacterProfile characterProfile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
            String kingdomId = characterProfile.getSelectedKingdomId();
            String houseId = characterProfile.getSelectedOptionId();
            PlayerHouseDefinition customHouse = getForParticipant(world, player.method_5667());
            // Membership in a custom house takes precedence over the kingdom and house stored in
            // the character profile.
            if (customHouse != null) {
                kingdomId = customHouse.kingdomId();
                houseId = customHouse.houseId();
            }
            if (kingdomId.isBlank() || houseId.isBlank()) {
                continue;
            }
            ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
            PlayerSkillProfile skillProfile = ((PlayerSkillHolder) player).got$getSkillProfile();
            List<String> roleIconIds = roleIconsForPlayerMember(world, player, kingdomId, houseId);
            // The flag after the cooldown is false here and true in the spouse, child and AI
            // spouse entries; the appearance slots use fixed values 1, 1 and 0.
            members.add(new PlayerHouseStatePayload.MemberEntry(
                player.method_5845(),
                player.method_5845(),
                player.method_5477().getString(),
                kingdomId,
                houseId,
                title == null ? "" : title.getDisplayName(),
                resolvePlayerMarriageName(world, player),
                "",
                "",
                0,
                "",
                roleIconIds,
                false,
                0L,
                false,
                "",
                1,
                1,
                0,
                skillPoints(skillProfile),
                skillMaxPoints(skillProfile)
            ));
            // Appending the spouse and children right after the player keeps each family grouped
            // together in the list.
            appendMarriedNpcEntry(world, player, members, kingdomId, houseId);
            appendDynastyEntries(world, player, members, kingdomId, houseId);
        }
        return List.copyOf(members);
    }

    /**
     * Adds an entry for a married player's NPC spouse, tagged with the "married" role icon and
     * owned by the player's id; unmarried players add nothing.
     */
    private static void appendMarriedNpcEntry(
        class_3218 world,
        class_3222 player,
        List<PlayerHouseStatePayload.MemberEntry> members,
        String kingdomId,
        String houseId
    ) {
        if (world == null || player == null) {
            return;
        }

        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (!marriage.isMarried()) {
            return;
        }

        String spouseId = marriage.getSpouseNpcId();
        String spouseName = marriage.getSpouseName();
        class_1297 spouse = marriage.getSpouseNpcUuid() == null ? null : world.method_14190(marriage.getSpouseNpcUuid());
        AbstractKingdomNpcEntity spouseNpc = spouse instanceof AbstractKingdomNpcEntity npc ? npc : null;
        DynastyNpcWorldState.FamilyMemberProfile dynastyProfile = DynastyNpcWorldState.get(world).get(spouseId);
        // A loaded kingdom NPC spouse supplies its current name and appearance; if it is not
        // loaded in this world the values stored on the marriage profile are used.
        if (spouseNpc != null) {
            spouseName = spouseNpc.method_5477().getString();
        }
        NpcAppearanceProfile appearance = spouseNpc == null ? marriage.getSpouseAppearance() : spouseNpc.getNpcAppearance();
        String locationName = GotNpcMarriage.resolveMarriageLocationName(world, player);

        members.add(new PlayerHouseStatePayload.MemberEntry(
            spouseId,
            player.method_5845(),
            spouseName,
            kingdomId,
            houseId,
            "",
            player.method_5477().getString(),
            locationName,
            dynastyProfile == null ? "" : dynastyProfile.ownerPlayerName() + " / " + dynastyProfile.otherParentName(),
            0,
            dynastyProfile == null ? "" : dynastyProfile.stage().id(),
            List.of("married"),
            marriage.isSpouseInParty(),
            marriage.getSummonCooldownEndsAtMs(),
            true,
            appearance.gender(),
            appearance.skinVariant(),
            appearance.hairVariant(),
            appearance.clothesVariant(),
            new int[SkillAttributeType.ALL.size()],
            defaultSkillMaxPoints()
        ));
    }

    /**
     * Adds one "child" entry per dynasty NPC owned by the player, with age, stage, parents and
     * castle location taken from the stored profile rather than a live entity.
     */
    private static void appendDynastyEntries(
        class_3218 world,
        class_3222 player,
        List<PlayerHouseStatePayload.MemberEntry> members,
        String kingdomId,
        String houseId
    ) {
        for (DynastyNpcWorldState.FamilyMemberProfile profile : GotDynastyNpcs.membersForOwner(world, player.method_5667())) {
            members.add(new PlayerHouseStatePayload.MemberEntry(
                profile.id(),
                player.method_5845(),
                profile.displayName(),
                kingdomId,
                houseId,
                "",
                "",
                GotCastles.resolveCastleLocationName(world, profile.castleId()),
                profile.ownerPlayerName() + " / " + profile.otherParentName(),
                Math.max(0, (int) (GotDynastyNpcs.currentTrackedDay(world) - profile.bornDay())),
                profile.stage().id(),
                List.of("child"),
                false,
                profile.summonCooldownEndsAtMs(),
                true,
                "",
                1,
                1,
                0,
                skillPoints(profile.attributes().skillPoints()),
                defaultSkillMaxPoints()
            ));
        }
    }

    /**
     * Returns the loaded spouse NPC's current name if there is one, the stored spouse name
     * otherwise, and an empty string for an unmarried player.
     */
    private static String resolvePlayerMarriageName(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return "";
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (!marriage.isMarried()) {
            return "";
        }
        class_1297 spouse = marriage.getSpouseNpcUuid() == null ? null : world.method_14190(marriage.getSpouseNpcUuid());
        return spouse instanceof AbstractKingdomNpcEntity npc ? npc.method_5477().getString() : marriage.getSpouseName();
    }

    /**
     * Rewrites the kingdom, house, owner name and surname of every dynasty NPC owned by the
     * player, in stored state and on any loaded entity, then updates the kingdom and house of a
     * loaded dynasty spouse.
     */
    private static void syncDynastyIdentity(class_3222 player, String kingdomId, String houseId) {
        class_3218 world = resolveHouseStateWorld(player.method_5682(), player.method_51469());
        DynastyNpcWorldState state = DynastyNpcWorldState.get(world);
        String houseName = GotNpcMarriage.resolveHouseName(world, houseId, kingdomId);
        String surname = GotNpcMarriage.normalizeHouseSurname(houseName);
        for (DynastyNpcWorldState.FamilyMemberProfile profile : state.getByOwner(player.method_5845())) {
            // With a blank surname the old display name is kept; otherwise the name becomes the
            // first name from extractFirstName, a space and the new surname.
            String displayName = surname.isBlank()
                ? profile.displayName()
                : GotNpcMarriage.extractFirstName(profile.displayName()) + " " + surname;
            DynastyNpcWorldState.FamilyMemberProfile updated = profile.withKingdomHouseIdentity(
                kingdomId,
                houseId,
                displayName,
                player.method_5477().getString()
            );
            // Stored state is updated whether or not the entity is loaded, so an unloaded NPC
            // still carries the new identity in saved data.
            state.put(updated);
            if (world.method_14190(updated.entityUuid()) instanceof AbstractDynastyNpcEntity dynastyNpc) {
                class_2960 parsedKingdom = class_2960.method_12829(kingdomId);
                dynastyNpc.setDynastyKingdomId(parsedKingdom);
                dynastyNpc.setDynastyHouseId(houseId);
                dynastyNpc.setOwnerPlayerName(player.method_5477().getString());
                dynastyNpc.method_5665(class_2561.method_43470(displayName));
            }
        }

        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        // The spouse only gets kingdom and house ids here; its name is left unchanged.
        if (marriage.getSpouseNpcUuid() != null && world.method_14190(marriage.getSpouseNpcUuid()) instanceof AbstractDynastyNpcEntity dynastySpouse) {
            class_2960 parsedKingdom = class_2960.method_12829(kingdomId);
            dynastySpouse.setDynastyKingdomId(parsedKingdom);
            dynastySpouse.setDynastyHouseId(houseId);
        }
    }

    /**
     * Lists every house lord for every house in GotCharacterOptions; a lord without a spouse gets
     * an empty spouse name.
     */
    private static List<PlayerHouseStatePayload.HouseLordEntry> createHouseLordEntries(class_3218 world) {
        if (world == null) {
            return List.of();
        }

        List<PlayerHouseStatePayload.HouseLordEntry> entries = new ArrayList<>();
        for (CharacterSelectionOption option : GotCharacterOptions.getAll()) {
            String kingdomId = option.kingdomId().toString();
            for (HouseLordWorldState.HouseLordProfile lord : GotCastles.getHouseLordProfiles(world, kingdomId, option.id())) {
                entries.add(new PlayerHouseStatePayload.HouseLordEntry(
                    kingdomId,
                    option.id(),
                    lord.displayName(),
                    lord.hasSpouse() ? lord.spouseDisplayName() : "",
                    GotCastles.resolveHouseLordLocationName(world, kingdomId, option.id(), lord.displayName()),
                    roleIconsForHouseLord(world, kingdomId, option.id(), lord),
                    skillPoints(lord.attributes().skillPoints())
                ));
            }
        }
        return List.copyOf(entries);
    }

    /**
     * Turns each AI lord's spouse into a member entry of that lord's house; the owner id is empty
     * since no player owns it, and the lord's name fills the spouse-name slot.
     */
    private static List<PlayerHouseStatePayload.MemberEntry> createAiLordSpouseEntries(class_3218 world) {
        if (world == null) {
            return List.of();
        }

        List<PlayerHouseStatePayload.MemberEntry> entries = new ArrayList<>();
        for (CharacterSelectionOption option : GotCharacterOptions.getAll()) {
            String kingdomId = option.kingdomId().toString();
            for (HouseLordWorldState.HouseLordProfile lord : GotCastles.getHouseLordProfiles(world, kingdomId, option.id())) {
                if (!lord.hasSpouse()) {
                    continue;
                }
                entries.add(new PlayerHouseStatePayload.MemberEntry(
                    lord.spouseId(),
                    "",
                    lord.spouseDisplayName(),
                    kingdomId,
                    option.id(),
                    "",
                    lord.displayName(),
                    GotCastles.resolveHouseLordLocationName(world, kingdomId, option.id(), lord.displayName()),
                    "",
                    0,
                    "",
                    List.of(),
                    false,
                    0L,
                    true,
                    lord.spouseAppearance().gender(),
                    lord.spouseAppearance().skinVariant(),
                    lord.spouseAppearance().hairVariant(),
                    lord.spouseAppearance().clothesVariant(),
                    new int[SkillAttributeType.ALL.size()],
                    defaultSkillMaxPoints()
                ));
            }
        }
        return List.copyOf(entries);
    }

    /**
     * The "king" icon goes to an AI lord only outside the Night's Watch, when no player leads the
     * kingdom for this house and the lord's name matches the kingdom leader. "house_leader" needs
     * the lord's leader flag and no player house leader, so a player leader suppresses both AI
     * icons.
     */
    private static List<String> roleIconsForHouseLord(
        class_3218 world,
        String kingdomId,
        String houseId,
        HouseLordWorldState.HouseLordProfile lord
    ) {
        List<String> roleIcons = new ArrayList<>();
        if (!"agob:the_nights_watch".equals(kingdomId)
            && !GotCastles.hasPlayerKingdomLeader(world, kingdomId, houseId)
            && GotCastles.isKingdomLeader(world, kingdomId, houseId, lord.displayName())) {
            roleIcons.add("king");
        }
        if (lord != null && lord.leader() && !GotCastles.hasPlayerHouseLeader(world, kingdomId, houseId)) {
            roleIcons.add("house_leader");
        }
        return List.copyOf(roleIcons);
    }

    /**
     * Player role icons use the same Night's Watch exclusion; kingdom leadership is matched by the
     * player's profile name, house leadership by UUID.
     */
    private static List<String> roleIconsForPlayerMember(
        class_3218 world,
        class_3222 player,
        String kingdomId,
        String houseId
    ) {
        if (world == null || player == null) {
            return List.of();
        }
        List<String> roleIcons = new ArrayList<>();
        if (!"agob:the_nights_watch".equals(kingdomId)
            && GotCastles.isKingdomLeader(world, kingdomId, houseId, player.method_7334().getName())) {
            roleIcons.add("king");
        }
        if (GotCastles.isPlayerHouseLeader(world, player.method_5667(), kingdomId, houseId)) {
            roleIcons.add("house_leader");
        }
        return List.copyOf(roleIcons);
    }

    /**
     * Arrays follow the order of SkillAttributeType.ALL, so each index means the same attribute in
     * every entry of the payload.
     */
    private static int[] skillPoints(PlayerSkillProfile profile) {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = profile.get(SkillAttributeType.ALL.get(index)).getPoints();
        }
        return values;
    }

    private static int[] skillMaxPoints(PlayerSkillProfile profile) {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = profile.get(SkillAttributeType.ALL.get(index)).getMaxPoints();
        }
        return values;
    }

    /**
     * Attributes missing from the map count as 0 points.
     */
    private static int[] skillPoints(Map<SkillAttributeType, Integer> skillPoints) {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = skillPoints.getOrDefault(SkillAttributeType.ALL.get(index), 0);
        }
        return values;
    }

    /**
     * Every attribute gets a maximum of 100 for entries that have no skill profile of their own.
     */
    private static int[] defaultSkillMaxPoints() {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < values.length; index++) {
            values[index] = 100;
        }
        return values;
    }

    /**
     * Hyphens are stripped and the text lowercased: UUID 123e4567-e89b-12d3-a456-426614174000
     * gives player_house_123e4567e89b12d3a456426614174000, and a null UUID gives
     * player_house_unknown.
     */
    private static String createHouseId(UUID ownerUuid) {
        String compactUuid = ownerUuid == null ? "unknown" : ownerUuid.toString().replace("-", "");
        return "player_house_" + compactUuid.toLowerCase(Locale.ROOT);
    }

    /**
     * Creates the tracker for a server on first use.
     */
    private static SyncTracker tracker(MinecraftServer server) {
        return SYNC_TRACKERS.computeIfAbsent(server, ignored -> new SyncTracker());
    }

    /**
     * Hashes everything the payload is built from: online player data first, then for each
     * distinct state world its dimension key, six world-state revisions and castle ownership. A
     * change is noticed only if it changes this hash.
     */
    private static long currentSourceSignature(MinecraftServer server, List<class_3222> players) {
        long signature = onlineMemberSignature(server, players);
        List<class_3218> stateWorlds = new ArrayList<>();
        for (class_3222 player : players) {
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            // Distinct worlds are found by identity with a linear scan, keeping first-seen order
            // so the same players in the same order produce the same hash.
            if (stateWorld != null && stateWorlds.stream().noneMatch(existing -> existing == stateWorld)) {
                stateWorlds.add(stateWorld);
            }
        }
        for (class_3218 stateWorld : stateWorlds) {
            signature = mix(signature, stateWorld.method_27983().method_29177().hashCode());
            signature = mix(signature, PlayerHouseWorldState.get(stateWorld).getRevision());
            signature = mix(signature, DynastyNpcWorldState.get(stateWorld).getRevision());
            signature = mix(signature, HouseLineageWorldState.get(stateWorld).getRevision());
            signature = mix(signature, HouseLordWorldState.get(stateWorld).getRevision());
            signature = mix(signature, KingdomLeaderWorldState.get(stateWorld).getRevision());
            signature = mix(signature, PendingCastleOwnershipWorldState.get(stateWorld).getRevision());
            signature = mixCastleRoleSources(signature, CastleWorldState.get(stateWorld));
        }
        return signature;
    }

    /**
     * Castles are sorted by id first so the hash does not depend on the order getAll returns them
     * in; the count is mixed in before the castles.
     */
    private static long mixCastleRoleSources(long signature, CastleWorldState state) {
        List<CastleInstance> castles = state.getAll().stream()
            .sorted(Comparator.comparing(CastleInstance::getId))
            .toList();
        signature = mix(signature, castles.size());
        for (CastleInstance castle : castles) {
            signature = mix(signature, castle.getId().hashCode());
            signature = mix(signature, castle.getDefinitionId().hashCode());
            signature = mix(signature, castle.getTier().ordinal());
            signature = mix(signature, castle.getTitle() == null ? 0L : castle.getTitle().hashCode());
            signature = mix(signature, castle.getOwnerPlayerUuid() == null ? 0L : castle.getOwnerPlayerUuid().hashCode());
            signature = mix(signature, castle.getOwnerKingdomId().hashCode());
            signature = mix(signature, castle.getOwnerHouseId().hashCode());
            signature = mix(signature, castle.getLordName().hashCode());
        }
        return signature;
    }

    private static long onlineMemberSignature(MinecraftServer server, List<class_3222> players) {
        // Starts from the 64-bit FNV offset basis used by the mix step below. The hash follows
        // player list order, so the same players in a different order give a different value.
        long signature = 0xcbf29ce484222325L;
        for (class_3222 player : players) {
            signature = mix(signature, player.method_5667().hashCode());
            signature = mix(signature, player.method_5477().getString().hashCode());
            PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
            signature = mix(signature, character.getSelectedKingdomId().hashCode());
            signature = mix(signature, character.getSelectedOptionId().hashCode());
            ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
            // Adds 1 to the ordinal so that no title (0) hashes differently from the first title
            // (1).
            signature = mix(signature, title == null ? 0L : title.ordinal() + 1L);
            PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
            signature = mix(signature, marriage.getSpouseNpcId().hashCode());
            signature = mix(signature, marriage.getSpouseNpcUuid() == null ? 0L : marriage.getSpouseNpcUuid().hashCode());
            signature = mix(signature, marriage.getSpouseName().hashCode());
            signature = mix(signature, marriage.getSpouseKingdomId().hashCode());
            signature = mix(signature, marriage.getSpouseHouseId().hashCode());
            signature = mix(signature, marriage.getSpouseFamilyStageId().hashCode());
            signature = mix(signature, marriage.getSpouseAppearance().hashCode());
            signature = mix(signature, marriage.isSpouseInParty() ? 1L : 0L);
            signature = mix(signature, marriage.getSummonCooldownEndsAtMs());
            class_3218 stateWorld = resolveHouseStateWorld(server, player.method_51469());
            class_1297 spouse = marriage.getSpouseNpcUuid() == null ? null : stateWorld.method_14190(marriage.getSpouseNpcUuid());
            // Name and appearance of a loaded spouse are mixed in only while it is loaded, so the
            // spouse loading or unloading also changes the signature.
            if (spouse instanceof AbstractKingdomNpcEntity spouseNpc) {
                signature = mix(signature, spouseNpc.method_5477().getString().hashCode());
                signature = mix(signature, spouseNpc.getNpcAppearance().hashCode());
            }
            PlayerSkillProfile skills = ((PlayerSkillHolder) player).got$getSkillProfile();
            for (SkillAttributeType type : SkillAttributeType.ALL) {
                signature = mix(signature, skills.get(type).getPoints());
                signature = mix(signature, skills.get(type).getMaxPoints());
            }
        }
        return signature;
    }

    // FNV-1a style hash step
    private static long mix(long signature, long value) {
        // Long arithmetic wraps on overflow, which the multiply step relies on, and because of the
        // XOR and multiply the order of calls changes the result.
        return (signature ^ value) * 1099511628211L;
    }

    /**
     * Per-server sync bookkeeping: a revision that rises on each change, the revision and state
     * world last sent to each player, and the last source hash seen.
     */
    private static final class SyncTracker {
        private final Map<UUID, RecipientRevision> recipients = new HashMap<>();
        private long revision = 1L;
        private long sourceSignature;
        private boolean sourceSignatureInitialized;

        private void markDirty() {
            // Rather than overflow, the counter restarts at 1 and all recipients are cleared, so a
            // player recorded at an old revision 1 can't be taken as up to date; everyone is
            // resent.
            if (revision == Long.MAX_VALUE) {
                revision = 1L;
                recipients.clear();
                return;
            }
            revision++;
        }

        private boolean needsSync(class_3222 player, class_3218 stateWorld) {
            RecipientRevision sent = recipients.get(player.method_5667());
            // A player needs a payload if never sent one, if behind the current revision, or if
            // their state world instance has changed since the last send.
            return sent == null || sent.revision != revision || sent.stateWorld != stateWorld;
        }

        private void observeSourceSignature(long sourceSignature) {
            // The first observation only records a baseline and does not bump the revision;
            // players without a record are still sent a payload because needsSync treats a missing
            // record as stale.
            if (!sourceSignatureInitialized) {
                this.sourceSignature = sourceSignature;
                sourceSignatureInitialized = true;
                return;
            }
            if (this.sourceSignature != sourceSignature) {
                this.sourceSignature = sourceSignature;
                markDirty();
            }
        }

        /**
         * Sets the baseline unconditionally after a send, without bumping the revision even if the
         * value differs.
         */
        private void recordSourceSignature(long sourceSignature) {
            this.sourceSignature = sourceSignature;
            sourceSignatureInitialized = true;
        }

        private void markSent(class_3222 player, class_3218 stateWorld) {
            recipients.put(player.method_5667(), new RecipientRevision(stateWorld, revision));
        }

        private void forget(UUID playerUuid) {
            recipients.remove(playerUuid);
        }
    }

    /**
     * Holds the world instance and revision last sent to one player; needsSync compares the world
     * by reference.
     */
    private record RecipientRevision(class_3218 stateWorld, long revision) {}
}
