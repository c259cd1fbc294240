/*
 * Keeps player-born family NPCs as persistent profiles in DynastyNpcWorldState and makes the
 * loaded entities match those profiles. A married player's try-for-baby action creates a CHILD
 * profile and spawns it. Whenever the server tick count is a multiple of 100, tickServer re-syncs
 * each profile's house, name and castle with its online owner, promotes children aged 10 tracked
 * days to DYNASTY, respawns missing members in loaded chunks, and asks GotCastles to update
 * castles for owners of adult members. Profiles are the source of truth: every change is written
 * back with put, and entities are rebuilt from profiles through applyProfile.
 */
package trep.got.registry;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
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

import trep.got.castle.CastleInstance;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerPersonalityTrait;
import trep.got.day.DailyTaskContext;
import trep.got.day.DailyTaskRegistry;
import trep.got.entity.AbstractDynastyNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.ChildNpcEntity;
import trep.got.family.DynastyNpcWorldState;
import trep.got.house.PlayerHouseService;
import trep.got.kingdom.Kingdom;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.relations.PlayerMarriageProfile;
import trep.got.relations.PlayerNpcRelationsHolder;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;
import trep.got.world.dimension.GotDimensionKeys;

/**
 * Static-only holder; initialize must run once so the tick, player-copy and daily hooks are
 * registered.
 */
public final class GotDynastyNpcs {
    /**
     * Counted in tracked days, not ticks: a try on day 12 sets the unlock day to 19 for both the
     * marriage profile and the spouse.
     */
    public static final int TRY_FOR_BABY_COOLDOWN_DAYS = 7;
    /**
     * tickServer does work only when the server tick count is a multiple of this value.
     */
    private static final long FAMILY_SYNC_INTERVAL_TICKS = 100L;
    /**
     * Wall-clock milliseconds: 2 × 60 × 1000 = 120000, so one family member can be summoned at
     * most once every two minutes.
     */
    private static final long FAMILY_SUMMON_COOLDOWN_MS = 2L * 60L * 1000L;
    /**
     * A CHILD is promoted once tracked day minus born day reaches this value; a child born on day
     * 3 becomes DYNASTY on day 13.
     */
    private static final int ADULT_AGE_DAYS = 10;
    /**
     * Relation value written for the owning player toward each newborn child.
     */
    private static final int BASE_RELATION = 20;

    private GotDynastyNpcs() {
    }

    /**
     * The house service is initialized before any hook that broadcasts through it is registered.
     */
    public static void initialize() {
        PlayerHouseService.initialize();
        // Fabric fires COPY_FROM when a player entity is replaced by a new one, so house data is
        // broadcast again for the new player object.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> PlayerHouseService.broadcast(newPlayer.method_5682()));
        ServerTickEvents.END_SERVER_TICK.register(GotDynastyNpcs::tickServer);
        // The daily task is registered for every world and does its own ICEANDFIRE dimension
        // check.
        DailyTaskRegistry.register(class_2960.method_60655("agob", "dynasty_npcs"), GotDynastyNpcs::runDailyDynastyTask);
    }

    /**
     * This day counter drives every cooldown and age check in the file; a null world yields day 0,
     * so the comparisons still work.
     */
    public static long currentTrackedDay(@Nullable class_3218 world) {
        if (world == null) {
            return 0L;
        }
        return DynastyNpcWorldState.get(world).getTrackedDay();
    }

    /**
     * Only dynasty-type entities carry a stage; any other kingdom NPC, and null, counts as
     * STANDARD.
     */
    public static FamilyStage familyStage(@Nullable AbstractKingdomNpcEntity npc) {
        if (npc instanceof AbstractDynastyNpcEntity dynastyNpc) {
            return dynastyNpc.getFamilyStage();
        }
        return FamilyStage.STANDARD;
    }

    public static boolean isChildNpc(@Nullable AbstractKingdomNpcEntity npc) {
        return familyStage(npc) == FamilyStage.CHILD;
    }

    public static boolean isDynastyNpc(@Nullable AbstractKingdomNpcEntity npc) {
        return familyStage(npc) == FamilyStage.DYNASTY;
    }

    /**
     * Allowed once the current tracked day reaches the unlock day, inclusive: with unlock day 19,
     * day 19 passes.
     */
    public static boolean canTryForBaby(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || !GotNpcMarriage.isMarriedTo(player, npc)) {
            return false;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        return currentTrackedDay(player.method_51469()) >= marriage.getBabyCooldownUnlockDay();
    }

    /**
     * Clamped at zero so a past unlock day reports 0 instead of a negative count; a missing player
     * or world also gives 0.
     */
    public static long remainingBabyCooldownDays(class_3222 player) {
        if (player == null || player.method_51469() == null) {
            return 0L;
        }
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        return Math.max(0L, marriage.getBabyCooldownUnlockDay() - currentTrackedDay(player.method_51469()));
    }

    /**
     * Does nothing unless the player is in a world and married to this spouse.
     */
    public static void handleTryForBabyAction(class_3222 player, AbstractKingdomNpcEntity spouse) {
        if (player == null || spouse == null || player.method_51469() == null || !GotNpcMarriage.isMarriedTo(player, spouse)) {
            return;
        }

        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        long currentDay = currentTrackedDay(player.method_51469());
        // Worked case: unlock day 19 on day 15 sends "You must wait 4 more days." and leaves the
        // cooldown as it is.
        if (marriage.getBabyCooldownUnlockDay() > currentDay) {
            player.method_7353(class_2561.method_43470("You must wait " + (marriage.getBabyCooldownUnlockDay() - currentDay) + " more days.")
                    .method_27692(class_124.field_1061), true);
            return;
        }

        // The cooldown is charged before the roll, so a failed attempt still costs the full 7
        // days.
        marriage.setBabyCooldownUnlockDay(currentDay + TRY_FOR_BABY_COOLDOWN_DAYS);
        // The same unlock day is copied onto the spouse entity so both sides hold one value.
        spouse.setBabyCooldownUnlockDay(marriage.getBabyCooldownUnlockDay());

        // 1% the spouse dies but the child is born, 9% no child, otherwise a child is born
        class_5819 random = player.method_59922();
        float roll = random.method_43057();
        // Traced rolls: 0.42 gives a child; 0.95 is neither below 0.90 nor at 0.99, so it fails;
        // 0.995 sets spouseDies and therefore also counts as success.
        boolean spouseDies = roll >= 0.99F;
        boolean success = spouseDies || roll < 0.90F;

        if (!success) {
            player.method_7353(class_2561.method_43470("It was not the right time for a child.")
                    .method_27692(class_124.field_1065), true);
            // Broadcasts even on failure, so clients receive the new cooldown.
            PlayerHouseService.broadcast(player.method_5682());
            return;
        }

        // The profile is stored before spawning so that spawnOrRespawn and later lookups by id can
        // find it.
        DynastyNpcWorldState.FamilyMemberProfile childProfile = createChildProfile(player, spouse);
        DynastyNpcWorldState.get(player.method_51469()).put(childProfile);
        // A forced spawn at the player's block: the chunk is loaded if needed, and an already
        // existing entity is teleported here.
        spawnOrRespawn(player.method_51469(), childProfile, player.method_24515(), true);
        ensureInitialRelation(player, childProfile.id());
        if (spouseDies) {
            // On this path the newborn is kept; only the spouse's death is handed to
            // GotNpcMarriage.
            GotNpcMarriage.handleChildbirthDeath(player, spouse);
            player.method_7353(class_2561.method_43470(spouse.method_5477().getString() + " died in childbirth.")
                    .method_27692(class_124.field_1079), false);
        } else {
            player.method_7353(class_2561.method_43470("A child has been born into your house.")
                    .method_27692(class_124.field_1060), true);
        }
        // Broadcast once, after the profile, relation and marriage changes are all made.
        PlayerHouseService.broadcast(player.method_5682());
    }

    /**
     * Pushes the stored profile onto an entity by its persistent id; an entity with a blank id or
     * no stored profile is left untouched.
     */
    public static void syncEntityFromWorldState(class_3218 world, AbstractDynastyNpcEntity entity) {
        if (world == null || entity == null || entity.getPersistentNpcId().isBlank()) {
            return;
        }

        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(entity.getPersistentNpcId());
        if (profile == null) {
            return;
        }

        // The name is rebuilt from the stored kingdom, house and owner name, keyed on the profile
        // id, so a renamed house changes the surname here.
        String resolvedName = createDynastyDisplayName(world, class_2960.method_60654(profile.kingdomId()), profile.houseId(), profile.ownerPlayerName(), profile.id());
        if (!resolvedName.equals(profile.displayName())) {
            // A changed name is stored first and the house data is marked dirty; the profile is
            // then read back so the entity receives exactly what was stored.
            DynastyNpcWorldState.get(world).put(profile.withDisplayName(resolvedName));
            PlayerHouseService.markDirty(world.method_8503());
            profile = DynastyNpcWorldState.get(world).get(profile.id());
        }
        applyProfile(entity, profile);
    }

    /**
     * Keeps the profile; it only recomputes the member's castle so a later tick can respawn the
     * member there.
     */
    public static void onFamilyNpcKilled(class_3218 world, AbstractDynastyNpcEntity entity) {
        if (world == null || entity == null || entity.getPersistentNpcId().isBlank()) {
            return;
        }

        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(entity.getPersistentNpcId());
        if (profile == null) {
            return;
        }

        class_3222 owner = resolveOwner(world, profile.ownerPlayerUuid());
        String updatedCastleId = profile.castleId();
        // Children are re-homed only while the owner is online, since that rule reads the owner's
        // marriage. DYNASTY members are resolved from the stored owner UUID even when the owner is
        // offline. STANDARD members keep their castle.
        if (profile.stage() == FamilyStage.CHILD && owner != null) {
            updatedCastleId = resolveChildCastleId(world, owner, profile.castleId());
        } else if (profile.stage() == FamilyStage.DYNASTY) {
            updatedCastleId = resolveDynastyCastleId(world, parseUuid(profile.ownerPlayerUuid()), profile.kingdomId(), profile.houseId(), profile.displayName(), profile.castleId());
        }

        DynastyNpcWorldState.get(world).put(profile.withCastleId(updatedCastleId));
        PlayerHouseService.broadcast(world.method_8503());
    }

    /**
     * Returns the owner's members, leaving out any married to a different player, with the oldest
     * born day first and display name breaking ties; null input gives an empty list.
     */
    public static List<DynastyNpcWorldState.FamilyMemberProfile> membersForOwner(class_3218 world, UUID ownerUuid) {
        if (world == null || ownerUuid == null) {
            return List.of();
        }

        return DynastyNpcWorldState.get(world).getByOwner(ownerUuid.toString()).stream()
                .filter(profile -> !isBoundToAnotherPlayer(world, profile, ownerUuid.toString()))
                .sorted(Comparator.comparing(DynastyNpcWorldState.FamilyMemberProfile::bornDay)
                        .thenComparing(DynastyNpcWorldState.FamilyMemberProfile::displayName))
                .toList();
    }

    /**
     * Marriage candidates: DYNASTY members of the given kingdom and house with no stored binding
     * that are not the spouse of any player in the server player list, sorted by name.
     */
    public static List<DynastyNpcWorldState.FamilyMemberProfile> adultMembersForHouse(class_3218 world, String kingdomId, String houseId) {
        if (world == null || kingdomId == null || kingdomId.isBlank() || houseId == null || houseId.isBlank()) {
            return List.of();
        }

        return DynastyNpcWorldState.get(world).all().stream()
                .filter(profile -> profile.stage() == FamilyStage.DYNASTY)
                .filter(profile -> kingdomId.equals(profile.kingdomId()) && houseId.equals(profile.houseId()))
                .filter(profile -> profile.boundMarriedPlayerUuid().isBlank())
                .filter(profile -> !isCurrentlyMarried(world, profile.id()))
                .sorted(Comparator.comparing(DynastyNpcWorldState.FamilyMemberProfile::displayName))
                .toList();
    }

    /**
     * True only for a DYNASTY member visible through membersForOwner whose display name equals
     * lordName exactly.
     */
    public static boolean isDynastyOwnedLordName(class_3218 world, UUID ownerUuid, String lordName) {
        if (world == null || ownerUuid == null || lordName == null || lordName.isBlank()) {
            return false;
        }

        return membersForOwner(world, ownerUuid).stream()
                .anyMatch(profile -> profile.stage() == FamilyStage.DYNASTY && lordName.equals(profile.displayName()));
    }

    /**
     * Stores on the profile which player married this member; isBoundToAnotherPlayer checks this
     * binding before anything else.
     */
    public static void bindDynastyToMarriedPlayer(class_3218 world, String memberId, class_3222 marriedPlayer) {
        if (world == null || memberId == null || memberId.isBlank() || marriedPlayer == null) {
            return;
        }

        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(memberId);
        if (profile == null) {
            return;
        }

        DynastyNpcWorldState.get(world).put(profile.withMarriageBinding(marriedPlayer.method_5845(), marriedPlayer.method_5477().getString()));
    }

    /**
     * Nothing is written when the profile is missing or already unbound.
     */
    public static void clearDynastyMarriageBinding(class_3218 world, String memberId) {
        if (world == null || memberId == null || memberId.isBlank()) {
            return;
        }

        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(memberId);
        if (profile == null || profile.boundMarriedPlayerUuid().isBlank()) {
            return;
        }

        DynastyNpcWorldState.get(world).put(profile.clearMarriageBinding());
    }

    /**
     * Only the ICEANDFIRE world is synced; if that world is absent the tick is skipped.
     */
    private static void tickServer(MinecraftServer server) {
        if (server == null || server.method_3780() % FAMILY_SYNC_INTERVAL_TICKS != 0L) {
            return;
        }

        class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return;
        }

        DynastyNpcWorldState state = DynastyNpcWorldState.get(world);
        List<DynastyNpcWorldState.FamilyMemberProfile> profiles = state.all();
        if (profiles.isEmpty()) {
            // With no profiles there is nothing to sync, but house data may still have changed, so
            // it is broadcast if so.
            PlayerHouseService.broadcastIfChanged(server);
            return;
        }

        // Insertion-ordered and keyed by owner UUID, so an owner with several adult members is
        // updated only once below.
        Map<UUID, class_3222> eligibleOwners = new LinkedHashMap<>();
        long trackedDay = state.getTrackedDay();
        for (DynastyNpcWorldState.FamilyMemberProfile profile : profiles) {
            class_3222 owner = resolveOwner(world, profile.ownerPlayerUuid());
            // syncProfileHouseIdentity returns the same instance when nothing changed, so this
            // identity comparison decides whether to write.
            DynastyNpcWorldState.FamilyMemberProfile synced = syncProfileHouseIdentity(world, profile, owner);
            if (synced != profile) {
                state.put(synced);
                profile = synced;
            }

            // Promotion is checked on the synced profile, so it is stored on top of the refreshed
            // house data.
            if (profile.stage() == FamilyStage.CHILD && (trackedDay - profile.bornDay()) >= ADULT_AGE_DAYS) {
                profile = profile.withStage(FamilyStage.DYNASTY);
                state.put(profile);
                // A loaded child entity is swapped for a dynasty entity right away; an unloaded
                // one is later created as the dynasty type by spawnOrRespawn.
                convertLoadedChildToDynasty(world, profile.id());
            }

            // Offline owners are skipped here, so their castles are not updated in this pass.
            if (owner != null && profile.stage() == FamilyStage.DYNASTY) {
                eligibleOwners.putIfAbsent(owner.method_5667(), owner);
            }
            // Not forced and with no position: present entities just receive the profile, and
            // missing ones are spawned only if their resolved chunk passes the method_8393 check.
            spawnOrRespawn(world, profile, null, false);
        }

        // Castle updates run after every profile has been written, so they see all promotions from
        // this pass.
        for (class_3222 owner : eligibleOwners.values()) {
            GotCastles.updateDynastyOwnedCastlesForPlayer(world, owner);
        }

        PlayerHouseService.broadcastIfChanged(server);
    }

    /**
     * Hands the world's method_8510 and method_8532 values and the GotGameRules time-skip flag to
     * the state's tick; other dimensions return early.
     */
    private static void runDailyDynastyTask(class_3218 world, DailyTaskContext context) {
        if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }

        DynastyNpcWorldState.get(world).tick(world.method_8510(), world.method_8532(), GotGameRules.affectedByTimeSkip(world));
    }

    /**
     * Builds a newborn CHILD profile from the player's current kingdom and house, born on the
     * current tracked day, with a summon cooldown of 0 and an empty marriage binding.
     */
    private static DynastyNpcWorldState.FamilyMemberProfile createChildProfile(class_3222 player, AbstractKingdomNpcEntity spouse) {
        class_2960 kingdomId = resolvePlayerKingdomId(player);
        String houseId = GotNpcMarriage.resolveCurrentPlayerHouseId(player);
        String ownerName = player.method_5477().getString();
        // At birth the spouse's persistent id seeds the generated first name;
        // syncEntityFromWorldState and the tick later rebuild the name with the profile id as the
        // key.
        String displayName = createDynastyDisplayName(player.method_51469(), kingdomId, houseId, ownerName, spouse.getPersistentNpcId());
        // The id is "dynasty_", the player UUID without hyphens, "_", then the absolute hash of
        // spouse id, day and name, so the same three values always give the same id.
        String childId = "dynasty_" + player.method_5845().replace("-", "") + "_" + Math.abs((spouse.getPersistentNpcId() + ":" + currentTrackedDay(player.method_51469()) + ":" + displayName).hashCode());
        // The entity UUID is name-based on the id's UTF-8 bytes, so an id always maps to the same
        // UUID and lookups by UUID find the spawned entity.
        return new DynastyNpcWorldState.FamilyMemberProfile(
                childId,
                UUID.nameUUIDFromBytes(childId.getBytes(StandardCharsets.UTF_8)),
                player.method_5845(),
                ownerName,
                spouse.method_5477().getString(),
                "",
                "",
                kingdomId.toString(),
                houseId,
                displayName,
                currentTrackedDay(player.method_51469()),
                resolveChildCastleId(player, spouse),
                FamilyStage.CHILD,
                resolveOwnerSmallArms(player),
                0L,
                buildChildAttributes(player, spouse)
        );
    }

    /**
     * Each skill is the rounded average of player and spouse points, with a missing type counting
     * as 0: 5 and 2 give 3.5, which Math.round turns into 4.
     */
    private static NpcAttributeProfile buildChildAttributes(class_3222 player, AbstractKingdomNpcEntity spouse) {
        EnumMap<SkillAttributeType, Integer> merged = new EnumMap<>(SkillAttributeType.class);
        Map<SkillAttributeType, Integer> spouseSkills = spouse.getNpcAttributes().skillPoints();
        Map<SkillAttributeType, Integer> playerSkills = playerSkillPoints(((PlayerSkillHolder) player).got$getSkillProfile());
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            int average = Math.round((playerSkills.getOrDefault(type, 0) + spouseSkills.getOrDefault(type, 0)) / 2.0F);
            merged.put(type, average);
        }

        String geneticTraitId = "";
        class_5819 random = player.method_59922();
        // A method_43048(100) draw below 10 gives a 10-in-100 chance of one genetic trait picked
        // uniformly; otherwise the id stays empty.
        if (!PlayerGeneticTrait.ALL.isEmpty() && random.method_43048(100) < 10) {
            geneticTraitId = PlayerGeneticTrait.ALL.get(random.method_43048(PlayerGeneticTrait.ALL.size())).id();
        }

        LinkedHashSet<String> personalityTraits = new LinkedHashSet<>();
        // Two independent 25-in-100 rolls; the LinkedHashSet drops a repeated trait, so a child
        // ends with zero, one or two traits in roll order.
        for (int roll = 0; roll < 2; roll++) {
            if (!PlayerPersonalityTrait.ALL.isEmpty() && random.method_43048(100) < 25) {
                PlayerPersonalityTrait trait = PlayerPersonalityTrait.ALL.get(random.method_43048(PlayerPersonalityTrait.ALL.size()));
                personalityTraits.add(trait.id());
            }
        }

        return new NpcAttributeProfile(geneticTraitId, List.copyOf(personalityTraits), merged);
    }

    /**
     * Blank or null ids are skipped; otherwise the relation is set to BASE_RELATION and overwrites
     * any earlier value for that id.
     */
    private static void ensureInitialRelation(class_3222 player, String childId) {
        if (player == null || childId == null || childId.isBlank()) {
            return;
        }
        ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation(childId, BASE_RELATION);
    }

    /**
     * forceTeleportToPlayer is used by birth and summon: it loads chunks and moves an existing
     * entity to preferredPos. The tick passes false and null, so it only refreshes entities or
     * spawns them in chunks that are already loaded.
     */
    private static void spawnOrRespawn(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile, @Nullable class_2338 preferredPos, boolean forceTeleportToPlayer) {
        if (world == null || profile == null) {
            return;
        }

        // The forced flag also lets the lookup load the known chunk and scan around it.
        class_1297 existing = findTrackedFamilyEntity(world, profile, forceTeleportToPlayer);
        if (existing instanceof AbstractDynastyNpcEntity dynastyNpc) {
            applyProfile(dynastyNpc, profile);
            if (forceTeleportToPlayer && preferredPos != null) {
                dynastyNpc.method_5808(preferredPos.method_10263() + 0.5D, preferredPos.method_10264(), preferredPos.method_10260() + 0.5D, dynastyNpc.method_36454(), dynastyNpc.method_36455());
                dynastyNpc.setPointOfInterest(preferredPos);
            }
            return;
        }

        // Forced calls use the given position; otherwise the castle, village or owner position
        // resolved from the profile is used.
        class_2338 spawnPos = preferredPos != null ? preferredPos : resolveSpawnPos(world, profile);
        // Shifting block coordinates right by 4 gives chunk coordinates: x 37 and z -20 become 2
        // and -2.
        if (!forceTeleportToPlayer && !world.method_8393(spawnPos.method_10263() >> 4, spawnPos.method_10260() >> 4)) {
            return;
        }

        if (forceTeleportToPlayer) {
            loadChunkAt(world, spawnPos);
        }

        // Checked again after the chunk load, since the load can bring the stored entity in. A
        // non-dynasty entity that holds this UUID stops the spawn, so no second entity with the
        // same UUID is added.
        existing = world.method_14190(profile.entityUuid());
        if (existing instanceof AbstractDynastyNpcEntity dynastyNpc) {
            applyProfile(dynastyNpc, profile);
            return;
        }
        if (existing != null) {
            return;
        }

        AbstractDynastyNpcEntity npc = createEntity(world, profile);
        if (npc == null) {
            return;
        }

        // The fixed UUID from the profile is what later lookups by UUID rely on.
        npc.method_5826(profile.entityUuid());
        // Placed at the block centre with a random yaw from 0 up to 360 degrees.
        npc.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        npc.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
        // Profile fields are applied after method_5943 and before the entity is added with
        // method_8649.
        applyProfile(npc, profile);
        npc.setPointOfInterest(spawnPos);
        world.method_8649(npc);

        // A default relation is ensured only when the owner resolves at spawn time.
        class_3222 owner = npc.resolveOwner(world);
        if (owner != null) {
            npc.ensureDefaultRelation(owner);
        }
    }

    /**
     * Looks up the entity in three steps: by UUID, then by UUID again after loading the chunk at
     * the resolved spawn position, then a box scan. Without loadKnownChunk it stops after the
     * first step.
     */
    @Nullable
    private static class_1297 findTrackedFamilyEntity(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile, boolean loadKnownChunk) {
        if (world == null || profile == null) {
            return null;
        }

        class_1297 direct = world.method_14190(profile.entityUuid());
        if (direct != null) {
            return direct;
        }
        if (!loadKnownChunk) {
            return null;
        }

        class_2338 knownPos = resolveSpawnPos(world, profile);
        loadChunkAt(world, knownPos);
        direct = world.method_14190(profile.entityUuid());
        if (direct != null) {
            return direct;
        }

        // The scan box is built around the known position with extents 192, 96 and 192. An entity
        // matches by UUID or persistent id and must pass method_5805; the first match is returned.
        class_238 searchBox = class_238.method_30048(class_243.method_24953(knownPos), 192.0D, 96.0D, 192.0D);
        List<AbstractDynastyNpcEntity> matches = world.method_8390(
                AbstractDynastyNpcEntity.class,
                searchBox,
                npc -> npc.method_5805() && (profile.entityUuid().equals(npc.method_5667()) || profile.id().equals(npc.getPersistentNpcId()))
        );
        return matches.isEmpty() ? null : matches.getFirst();
    }

    /**
     * Converts block coordinates to chunk coordinates with >> 4 before calling method_8497; null
     * input does nothing.
     */
    private static void loadChunkAt(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }

        world.method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /**
     * Only DYNASTY selects the dynasty type, so CHILD and STANDARD both create the child type;
     * returns null when the type yields no entity.
     */
    @Nullable
    private static AbstractDynastyNpcEntity createEntity(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile) {
        AbstractDynastyNpcEntity npc = profile.stage() == FamilyStage.DYNASTY
                ? GotEntities.DYNASTY_NPC.method_5883(world)
                : GotEntities.CHILD_NPC.method_5883(world);
        if (npc != null) {
            npc.method_5826(profile.entityUuid());
        }
        return npc;
    }

    /**
     * Copies every stored field onto the entity, including the shown name; the point of interest
     * is reset only when the entity is in a server world and the castle id is not blank.
     */
    private static void applyProfile(AbstractDynastyNpcEntity npc, DynastyNpcWorldState.FamilyMemberProfile profile) {
        npc.setDynastyKingdomId(class_2960.method_60654(profile.kingdomId()));
        npc.setCastleNpcId(profile.id());
        npc.setDynastyHouseId(profile.houseId());
        npc.setOwnerPlayerUuid(profile.ownerPlayerUuid());
        npc.setOwnerPlayerName(profile.ownerPlayerName());
        npc.setOtherParentName(profile.otherParentName());
        npc.setFamilyStage(profile.stage());
        npc.setBornDay(profile.bornDay());
        npc.setOwnerSmallArms(profile.ownerSmallArms());
        npc.got$setCastle(profile.castleId());
        npc.setNpcAttributes(profile.attributes());
        npc.method_5665(class_2561.method_43470(profile.displayName()));
        if (npc.method_37908() instanceof class_3218 world && !profile.castleId().isBlank()) {
            npc.setPointOfInterest(resolveSpawnPos(world, profile));
        }
    }

    /**
     * Falls back in order: castle banner position, then the centre of a village with the same id,
     * then the owner's current block, then field_10980; a malformed owner UUID is caught and
     * skipped.
     */
    private static class_2338 resolveSpawnPos(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile) {
        if (world == null || profile == null) {
            return class_2338.field_10980;
        }

        String castleId = profile.castleId();
        if (!castleId.isBlank()) {
            CastleInstance castle = GotCastles.getWorldState(world).get(castleId);
            if (castle != null) {
                return castle.getBannerPos();
            }
            VillageInstance village = VillageWorldState.get(world).get(castleId);
            if (village != null) {
                return village.getCenterPos();
            }
        }

        try {
            class_3222 owner = world.method_8503().method_3760().method_14602(UUID.fromString(profile.ownerPlayerUuid()));
            if (owner != null) {
                return owner.method_24515();
            }
        } catch (IllegalArgumentException ignored) {
        }

        return class_2338.field_10980;
    }

    /**
     * Rebuilds the profile from the owner's current kingdom, house, name and character option; an
     * offline owner leaves it unchanged.
     */
    private static DynastyNpcWorldState.FamilyMemberProfile syncProfileHouseIdentity(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile, @Nullable class_3222 owner) {
        if (owner == null) {
            return profile;
        }

        String houseId = GotNpcMarriage.resolveCurrentPlayerHouseId(owner);
        String displayName = createDynastyDisplayName(world, resolvePlayerKingdomId(owner), houseId, owner.method_5477().getString(), profile.id());
        // The castle rule depends on stage, and the dynasty lookup uses the old display name as
        // the lord name.
        String castleId = profile.stage() == FamilyStage.CHILD
                ? resolveChildCastleId(world, owner, profile.castleId())
                : resolveDynastyCastleId(world, owner.method_5667(), resolvePlayerKingdomId(owner).toString(), houseId, profile.displayName(), profile.castleId());
        // Only house, display name, castle id and owner name are compared; if all match, the
        // original instance is returned.
        if (houseId.equals(profile.houseId()) && displayName.equals(profile.displayName()) && castleId.equals(profile.castleId()) && owner.method_5477().getString().equals(profile.ownerPlayerName())) {
            return profile;
        }

        // Identity, binding, born day, stage, summon cooldown and attributes are carried over
        // unchanged.
        return new DynastyNpcWorldState.FamilyMemberProfile(
                profile.id(),
                profile.entityUuid(),
                profile.ownerPlayerUuid(),
                owner.method_5477().getString(),
                profile.otherParentName(),
                profile.boundMarriedPlayerUuid(),
                profile.boundMarriedPlayerName(),
                resolvePlayerKingdomId(owner).toString(),
                houseId,
                displayName,
                profile.bornDay(),
                castleId,
                profile.stage(),
                resolveOwnerSmallArms(owner),
                profile.summonCooldownEndsAtMs(),
                profile.attributes()
        );
    }

    /**
     * Replaces a loaded ChildNpcEntity with a dynasty entity at the same block, yaw and pitch;
     * nothing happens when the member is not loaded or is not a child.
     */
    private static void convertLoadedChildToDynasty(class_3218 world, String memberId) {
        class_1297 existing = world == null ? null : findFamilyEntity(world, memberId);
        if (!(existing instanceof ChildNpcEntity child)) {
            return;
        }

        class_2338 spawnPos = child.method_24515();
        float yaw = child.method_36454();
        float pitch = child.method_36455();
        // The child is discarded before the replacement is created and added, and the replacement
        // takes the same profile UUID.
        child.method_31472();

        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(memberId);
        if (profile == null) {
            return;
        }
        AbstractDynastyNpcEntity dynasty = GotEntities.DYNASTY_NPC.method_5883(world);
        if (dynasty == null) {
            return;
        }
        dynasty.method_5826(profile.entityUuid());
        dynasty.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, yaw, pitch);
        dynasty.method_5943(world, world.method_8404(spawnPos), class_3730.field_16468, null);
        applyProfile(dynasty, profile);
        world.method_8649(dynasty);
    }

    /**
     * Finds the loaded entity by the profile's UUID; blank ids and unknown profiles give null.
     */
    @Nullable
    private static class_1297 findFamilyEntity(class_3218 world, String memberId) {
        if (world == null || memberId == null || memberId.isBlank()) {
            return null;
        }
        DynastyNpcWorldState.FamilyMemberProfile profile = DynastyNpcWorldState.get(world).get(memberId);
        return profile == null ? null : world.method_14190(profile.entityUuid());
    }

    /**
     * With no world or owner UUID, the fallback is kept and a null fallback becomes "".
     */
    private static String resolveDynastyCastleId(class_3218 world, UUID ownerUuid, String kingdomId, String houseId, String lordName, String fallbackCastleId) {
        if (world == null || ownerUuid == null) {
            return fallbackCastleId == null ? "" : fallbackCastleId;
        }
        return GotCastles.resolvePlayerOwnedDynastyRouteCastleId(world, ownerUuid, kingdomId, houseId, lordName, fallbackCastleId);
    }

    /**
     * Generates a kingdom-styled full name seeded by uniqueKey's hash (a null key seeds 0). When
     * the house gives a surname, only the generated first name is kept and the house surname is
     * appended.
     */
    private static String createDynastyDisplayName(class_3218 world, class_2960 kingdomId, String houseId, String ownerPlayerName, String uniqueKey) {
        String houseName = GotNpcMarriage.resolveHouseName(world, houseId, kingdomId.toString());
        String surname = GotNpcMarriage.normalizeHouseSurname(houseName);
        Kingdom kingdom = GotKingdoms.get(kingdomId);
        String generated = GotCastleOwnerNames.createFullName(kingdom, surname, uniqueKey == null ? 0L : uniqueKey.hashCode());
        if (surname.isBlank()) {
            return generated;
        }
        String firstName = GotNpcMarriage.extractFirstName(generated);
        return firstName + " " + surname;
    }

    /**
     * Parses the selected kingdom id string from the character profile with method_60654.
     */
    private static class_2960 resolvePlayerKingdomId(class_3222 player) {
        String kingdomId = ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
        return class_2960.method_60654(kingdomId);
    }

    /**
     * False when the selected option id matches no known character option.
     */
    private static boolean resolveOwnerSmallArms(class_3222 player) {
        CharacterSelectionOption option = GotCharacterOptions.get(((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedOptionId());
        return option != null && option.smallArms();
    }

    /**
     * Copies the player's points for every skill type so they can be averaged with the spouse's.
     */
    private static Map<SkillAttributeType, Integer> playerSkillPoints(PlayerSkillProfile profile) {
        EnumMap<SkillAttributeType, Integer> values = new EnumMap<>(SkillAttributeType.class);
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            values.put(type, profile.get(type).getPoints());
        }
        return values;
    }

    /**
     * Parses the stored UUID and looks the player up in the server player list; blank, null or
     * malformed strings give null.
     */
    @Nullable
    private static class_3222 resolveOwner(class_3218 world, String ownerPlayerUuid) {
        if (world == null || ownerPlayerUuid == null || ownerPlayerUuid.isBlank()) {
            return null;
        }
        try {
            return world.method_8503().method_3760().method_14602(UUID.fromString(ownerPlayerUuid));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Returns null for null, blank or malformed input instead of throwing.
     */
    @Nullable
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Scans every player in the server list for a marriage whose spouse id equals npcId.
     */
    private static boolean isCurrentlyMarried(class_3218 world, String npcId) {
        if (world == null || npcId == null || npcId.isBlank() || world.method_8503() == null) {
            return false;
        }

        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
            if (marriage.isMarried() && npcId.equals(marriage.getSpouseNpcId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in order: a stored binding decides outright; an NPC that no listed player is married
     * to is unbound; then the loaded entity's married player UUID decides; otherwise the first
     * listed player married to it decides.
     */
    private static boolean isBoundToAnotherPlayer(class_3218 world, DynastyNpcWorldState.FamilyMemberProfile profile, String ownerPlayerUuid) {
        if (profile == null || ownerPlayerUuid == null || ownerPlayerUuid.isBlank()) {
            return false;
        }

        if (!profile.boundMarriedPlayerUuid().isBlank()) {
            return !ownerPlayerUuid.equals(profile.boundMarriedPlayerUuid());
        }

        if (!isCurrentlyMarried(world, profile.id())) {
            return false;
        }

        class_1297 entity = world == null ? null : world.method_14190(profile.entityUuid());
        if (entity instanceof AbstractKingdomNpcEntity npc && !npc.getMarriedPlayerUuid().isBlank()) {
            return !ownerPlayerUuid.equals(npc.getMarriedPlayerUuid());
        }

        if (world != null && world.method_8503() != null) {
            for (class_3222 player : world.method_8503().method_3760().method_14571()) {
                PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
                if (marriage.isMarried() && profile.id().equals(marriage.getSpouseNpcId())) {
                    return !ownerPlayerUuid.equals(player.method_5845());
                }
            }
        }

        return false;
    }

    /**
     * Prefers the spouse's own castle; otherwise falls back to the world-based rule with an empty
     * fallback.
     */
    private static String resolveChildCastleId(class_3222 player, AbstractKingdomNpcEntity spouse) {
        if (spouse != null && !spouse.got$getCastle().isBlank()) {
            return spouse.got$getCastle();
        }
        return resolveChildCastleId(player.method_51469(), player, "");
    }

    /**
     * Tries the castle of the loaded spouse entity named by the marriage, then the marriage
     * destination castle, then the fallback; a null player or null fallback yields the fallback or
     * "".
     */
    private static String resolveChildCastleId(class_3218 world, class_3222 player, String fallbackCastleId) {
        if (player == null) {
            return fallbackCastleId == null ? "" : fallbackCastleId;
        }

        if (world != null) {
            PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
            if (marriage.isMarried() && marriage.getSpouseNpcUuid() != null) {
                class_1297 spouse = world.method_14190(marriage.getSpouseNpcUuid());
                if (spouse instanceof AbstractKingdomNpcEntity spouseNpc && !spouseNpc.got$getCastle().isBlank()) {
                    return spouseNpc.got$getCastle();
                }
            }
        }

        String castleId = GotNpcMarriage.resolveMarriageDestinationCastleIdForPlayer(player);
        return castleId.isBlank() ? (fallbackCastleId == null ? "" : fallbackCastleId) : castleId;
    }

    /**
     * Summoning one's own spouse is handed to GotNpcMarriage; any other member must be owned by
     * this player and not bound to someone else.
     */
    public static void handleSummonRequest(class_3222 player, String memberId) {
        if (player == null || player.method_51469() == null || memberId == null || memberId.isBlank()) {
            return;
        }

        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        if (marriage.isMarried() && memberId.equals(marriage.getSpouseNpcId())) {
            GotNpcMarriage.handleSummonRequest(player);
            return;
        }

        DynastyNpcWorldState state = DynastyNpcWorldState.get(player.method_51469());
        DynastyNpcWorldState.FamilyMemberProfile profile = state.get(memberId);
        if (profile == null || !player.method_5845().equals(profile.ownerPlayerUuid()) || isBoundToAnotherPlayer(player.method_51469(), profile, player.method_5845())) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        // While the cooldown runs, only a broadcast is sent and nothing is spawned.
        if (profile.summonCooldownEndsAtMs() > nowMs) {
            PlayerHouseService.broadcast(player.method_5682());
            return;
        }

        // The cooldown is stored before spawning, and the updated profile is read back so the
        // spawned entity carries the new cooldown end.
        state.put(profile.withSummonCooldownEndsAtMs(nowMs + FAMILY_SUMMON_COOLDOWN_MS));
        spawnOrRespawn(player.method_51469(), state.get(memberId), player.method_24515(), true);
        PlayerHouseService.broadcast(player.method_5682());
    }

    /**
     * A family NPC's stage, saved by its id string.
     */
    public enum FamilyStage {
        STANDARD("standard"),
        CHILD("child"),
        DYNASTY("dynasty");

        private final String id;

        FamilyStage(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Matches by id string; an unknown or null id returns CHILD.
         */
        public static FamilyStage byId(String id) {
            for (FamilyStage value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }
            return CHILD;
        }
    }
}
