/*
 * Builds and registers entity types under the agob namespace when the class loads, then, when
 * initialize() is called, attaches default attribute sets, spawn predicates and biome spawn
 * entries to them. Hand-written kingdom NPC types cover ten fixed kingdoms (nine for blacksmiths,
 * fishermen and captains). The static block generates role sets for further kingdoms from a
 * kingdom path and records them in nine insertion-ordered maps keyed by that path. The per-role
 * lookup methods first redirect a kingdom to its culture kingdom, then pick a fixed constant by id
 * string or fall back to those maps, returning null when neither knows the kingdom. Robber and
 * wildling raider spawning splits the biomes into two disjoint sets and adds random, crowding,
 * position and castle-distance checks at each spawn attempt.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1495;
import net.minecraft.class_1498;
import net.minecraft.class_1500;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_5321;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9169;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.entity.AbstractKingdomArenaMasterNpcEntity;
import trep.got.entity.AbstractKingdomBlacksmithNpcEntity;
import trep.got.entity.AbstractKingdomCaptainNpcEntity;
import trep.got.entity.AbstractKingdomCartRiderNpcEntity;
import trep.got.entity.AbstractKingdomFishermanNpcEntity;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomHumanoidEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.AbstractKingdomVillageElderNpcEntity;
import trep.got.entity.AbstractTourneyNpcEntity;
import trep.got.entity.AbstractWorldEventNpcEntity;
import trep.got.entity.CartEntity;
import trep.got.entity.CatapultEntity;
import trep.got.entity.CatapultMunitionEntity;
import trep.got.entity.ChildNpcEntity;
import trep.got.entity.ConfigurableKingdomArenaMasterNpcEntity;
import trep.got.entity.ConfigurableKingdomBlacksmithNpcEntity;
import trep.got.entity.ConfigurableKingdomCaptainNpcEntity;
import trep.got.entity.ConfigurableKingdomCartRiderNpcEntity;
import trep.got.entity.ConfigurableKingdomFishermanNpcEntity;
import trep.got.entity.ConfigurableKingdomGuardNpcEntity;
import trep.got.entity.ConfigurableKingdomLordNpcEntity;
import trep.got.entity.ConfigurableKingdomNpcEntity;
import trep.got.entity.ConfigurableKingdomVillageElderNpcEntity;
import trep.got.entity.CrownlandsBlacksmithNpcEntity;
import trep.got.entity.CrownlandsCaptainNpcEntity;
import trep.got.entity.CrownlandsCartRiderNpcEntity;
import trep.got.entity.CrownlandsFishermanNpcEntity;
import trep.got.entity.CrownlandsGuardNpcEntity;
import trep.got.entity.CrownlandsLordNpcEntity;
import trep.got.entity.CrownlandsNpcEntity;
import trep.got.entity.CrownlandsVillageElderNpcEntity;
import trep.got.entity.DeerEntity;
import trep.got.entity.DestrierEntity;
import trep.got.entity.DirewolfEntity;
import trep.got.entity.DorneBlacksmithNpcEntity;
import trep.got.entity.DorneCaptainNpcEntity;
import trep.got.entity.DorneCartRiderNpcEntity;
import trep.got.entity.DorneFishermanNpcEntity;
import trep.got.entity.DorneGuardNpcEntity;
import trep.got.entity.DorneLordNpcEntity;
import trep.got.entity.DorneNpcEntity;
import trep.got.entity.DorneVillageElderNpcEntity;
import trep.got.entity.DragonEntity;
import trep.got.entity.DragonFireEntity;
import trep.got.entity.DynamicTroopEntity;
import trep.got.entity.DynastyNpcEntity;
import trep.got.entity.GotDonkeyEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.HostageNpcEntity;
import trep.got.entity.IronBornRaidersNpcEntity;
import trep.got.entity.IronIslandsBlacksmithNpcEntity;
import trep.got.entity.IronIslandsCaptainNpcEntity;
import trep.got.entity.IronIslandsCartRiderNpcEntity;
import trep.got.entity.IronIslandsFishermanNpcEntity;
import trep.got.entity.IronIslandsGuardNpcEntity;
import trep.got.entity.IronIslandsLordNpcEntity;
import trep.got.entity.IronIslandsNpcEntity;
import trep.got.entity.IronIslandsVillageElderNpcEntity;
import trep.got.entity.NightsWatchCartRiderNpcEntity;
import trep.got.entity.NightsWatchGuardNpcEntity;
import trep.got.entity.NightsWatchLordNpcEntity;
import trep.got.entity.NightsWatchNpcEntity;
import trep.got.entity.NightsWatchVillageElderNpcEntity;
import trep.got.entity.NorthBlacksmithNpcEntity;
import trep.got.entity.NorthCaptainNpcEntity;
import trep.got.entity.NorthCartRiderNpcEntity;
import trep.got.entity.NorthFishermanNpcEntity;
import trep.got.entity.NorthGuardNpcEntity;
import trep.got.entity.NorthLordNpcEntity;
import trep.got.entity.NorthNpcEntity;
import trep.got.entity.NorthVillageElderNpcEntity;
import trep.got.entity.PackhorseEntity;
import trep.got.entity.PartyHorseEntity;
import trep.got.entity.PartyTroopEntity;
import trep.got.entity.ReachBlacksmithNpcEntity;
import trep.got.entity.ReachCaptainNpcEntity;
import trep.got.entity.ReachCartRiderNpcEntity;
import trep.got.entity.ReachFishermanNpcEntity;
import trep.got.entity.ReachGuardNpcEntity;
import trep.got.entity.ReachLordNpcEntity;
import trep.got.entity.ReachNpcEntity;
import trep.got.entity.ReachVillageElderNpcEntity;
import trep.got.entity.RiverlandsBlacksmithNpcEntity;
import trep.got.entity.RiverlandsCaptainNpcEntity;
import trep.got.entity.RiverlandsCartRiderNpcEntity;
import trep.got.entity.RiverlandsFishermanNpcEntity;
import trep.got.entity.RiverlandsGuardNpcEntity;
import trep.got.entity.RiverlandsLordNpcEntity;
import trep.got.entity.RiverlandsNpcEntity;
import trep.got.entity.RiverlandsVillageElderNpcEntity;
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.RounceyEntity;
import trep.got.entity.ScorpionCrossbowEntity;
import trep.got.entity.SeatEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.ShipCollisionPartEntity;
import trep.got.entity.ShipEntity;
import trep.got.entity.StormlandsBlacksmithNpcEntity;
import trep.got.entity.StormlandsCaptainNpcEntity;
import trep.got.entity.StormlandsCartRiderNpcEntity;
import trep.got.entity.StormlandsFishermanNpcEntity;
import trep.got.entity.StormlandsGuardNpcEntity;
import trep.got.entity.StormlandsLordNpcEntity;
import trep.got.entity.StormlandsNpcEntity;
import trep.got.entity.StormlandsVillageElderNpcEntity;
import trep.got.entity.SumpterEntity;
import trep.got.entity.TentEntity;
import trep.got.entity.TwoHorseCartEntity;
import trep.got.entity.ValeBlacksmithNpcEntity;
import trep.got.entity.ValeCaptainNpcEntity;
import trep.got.entity.ValeCartRiderNpcEntity;
import trep.got.entity.ValeFishermanNpcEntity;
import trep.got.entity.ValeGuardNpcEntity;
import trep.got.entity.ValeLordNpcEntity;
import trep.got.entity.ValeNpcEntity;
import trep.got.entity.ValeVillageElderNpcEntity;
import trep.got.entity.WarPlaceholderEntity;
import trep.got.entity.WesterlandsBlacksmithNpcEntity;
import trep.got.entity.WesterlandsCaptainNpcEntity;
import trep.got.entity.WesterlandsCartRiderNpcEntity;
import trep.got.entity.WesterlandsFishermanNpcEntity;
import trep.got.entity.WesterlandsGuardNpcEntity;
import trep.got.entity.WesterlandsLordNpcEntity;
import trep.got.entity.WesterlandsNpcEntity;
import trep.got.entity.WesterlandsVillageElderNpcEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.Kingdom;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.spawn.PassiveSpawnDefinitions;
import trep.got.world.spawn.PassiveSpawnRules;

/**
 * Holds only static state; every registration happens as a side effect of class initialization,
 * plus the one initialize() call, so any code that reads a field here triggers all the
 * registrations first.
 */
public final class GotEntities {
    /**
     * Types built with createMob() like this one can receive default attributes in initialize().
     * This one uses spawn group class_1311.field_6294, dimensions (0.6f, 1.8f), a 64-block
     * tracking range and update rate 3, the same humanoid settings the register helpers below
     * apply.
     */
    public static final class_1299<DynamicTroopEntity> DYNAMIC_TROOP = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "dynamic_troop"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DynamicTroopEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Same humanoid settings as DYNAMIC_TROOP; only the id and factory differ, and initialize()
     * gives it the kingdom humanoid attribute set rather than the kingdom NPC set.
     */
    public static final class_1299<HireableUnitEntity> HIREABLE_UNIT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "hireable_unit"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(HireableUnitEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    public static final class_1299<SettlerNpcEntity> SETTLER_NPC = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "settler_npc"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(SettlerNpcEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Another humanoid type with the shared 0.6f by 1.8f size; initialize() gives it
     * createKingdomHumanoidAttributes like the troop, hireable and settler types.
     */
    public static final class_1299<PartyTroopEntity> PARTY_TROOP = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "party_troop"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(PartyTroopEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Horse-sized types use dimensions (1.3964844f, 1.6f); PARTY_HORSE is the only one of them
     * whose attributes come from its own createAttributes() rather than a set from class_1498,
     * class_1495 or class_1500.
     */
    public static final class_1299<PartyHorseEntity> PARTY_HORSE = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "party_horse"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(PartyHorseEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.6f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * SUMPTER, ROUNCEY and DESTRIER differ only in id and factory here; they share the class_1498
     * attribute set, the canMountSpawn predicate and the passive spawn definitions registered in
     * initialize().
     */
    public static final class_1299<SumpterEntity> SUMPTER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "sumpter"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(SumpterEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.6f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    public static final class_1299<RounceyEntity> ROUNCEY = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "rouncey"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(RounceyEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.6f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    public static final class_1299<DestrierEntity> DESTRIER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "destrier"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DestrierEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.6f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Same width as the horse types but 1.5f tall instead of 1.6f, and its attributes come from
     * class_1495 rather than class_1498.
     */
    public static final class_1299<GotDonkeyEntity> GOT_DONKEY = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "got_donkey"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(GotDonkeyEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.5f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Uses the class_1500 attribute set in initialize(); otherwise matches the horse-type size,
     * range and rate.
     */
    public static final class_1299<PackhorseEntity> PACKHORSE = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "packhorse"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(PackhorseEntity::new)
                    .dimensions(class_4048.method_18385(1.3964844f, 1.6f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Given its own createDeerAttributes set and the canDeerSpawn predicate, and listed in
     * PassiveSpawnDefinitions alongside the mounts and the direwolf.
     */
    public static final class_1299<DeerEntity> DEER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "deer"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DeerEntity::new)
                    .dimensions(class_4048.method_18385(0.9f, 1.35f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * Uses createDirewolfAttributes and canDirewolfSpawn; it sits in spawn group
     * class_1311.field_6294 like the NPCs, not in the group the hostile world-event types use.
     */
    public static final class_1299<DirewolfEntity> DIREWOLF = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "direwolf"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DirewolfEntity::new)
                    .dimensions(class_4048.method_18385(0.85f, 1.1f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());

    /**
     * The largest mob type here at (4.75f, 3.2f); it is tracked from 96 blocks with update rate 2,
     * a longer range and more frequent updates than the 64-block, rate-3 humanoids.
     */
    public static final class_1299<DragonEntity> DRAGON = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "dragon"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DragonEntity::new)
                    .dimensions(class_4048.method_18385(4.75f, 3.2f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(2)
                    .build());

    /**
     * Built with create(group, factory) instead of createMob(), in spawn group
     * class_1311.field_17715, and given no default attributes in initialize(). Update rate 1 sends
     * tracking updates each tick, for a small (0.2f, 0.2f) box.
     */
    public static final class_1299<DragonFireEntity> DRAGON_FIRE = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "dragon_fire"),
            FabricEntityTypeBuilder.<DragonFireEntity>create(class_1311.field_17715, DragonFireEntity::new)
                    .dimensions(class_4048.method_18385(0.2f, 0.2f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * Unlike the other createMob() humanoids it uses spawn group class_1311.field_17715, a
     * 32-block tracking range and update rate 10, yet it still receives the kingdom humanoid
     * attribute set in initialize().
     */
    public static final class_1299<WarPlaceholderEntity> WAR_PLACEHOLDER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "war_placeholder"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_17715)
                    .entityFactory(WarPlaceholderEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(32)
                    .trackedUpdateRate(10)
                    .build());

    /**
     * Non-mob type built with create(); none of the create() types here (tent, carts, siege
     * engines, ships, collision part, seat, dragon fire) appear in initialize().
     */
    public static final class_1299<TentEntity> TENT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "tent"),
            FabricEntityTypeBuilder.<TentEntity>create(class_1311.field_17715, TentEntity::new)
                    .dimensions(class_4048.method_18385(2.0f, 3.0f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * CART and CART_2HORSE share size (2.2f, 1.8f), a 96-block range and update rate 1, but are
     * separate classes under separate ids.
     */
    public static final class_1299<CartEntity> CART = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "cart"),
            FabricEntityTypeBuilder.<CartEntity>create(class_1311.field_17715, CartEntity::new)
                    .dimensions(class_4048.method_18385(2.2f, 1.8f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    public static final class_1299<TwoHorseCartEntity> CART_2HORSE = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "cart_2horse"),
            FabricEntityTypeBuilder.<TwoHorseCartEntity>create(class_1311.field_17715, TwoHorseCartEntity::new)
                    .dimensions(class_4048.method_18385(2.2f, 1.8f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * CATAPULT and SCORPION_CROSSBOW use the cart footprint (2.2f, 1.8f); the munition below is a
     * smaller (0.6f, 0.6f) box tracked over the same 96 blocks.
     */
    public static final class_1299<CatapultEntity> CATAPULT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "catapult"),
            FabricEntityTypeBuilder.<CatapultEntity>create(class_1311.field_17715, CatapultEntity::new)
                    .dimensions(class_4048.method_18385(2.2f, 1.8f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    public static final class_1299<CatapultMunitionEntity> CATAPULT_MUNITION = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "catapult_munition"),
            FabricEntityTypeBuilder.<CatapultMunitionEntity>create(class_1311.field_17715, CatapultMunitionEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 0.6f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    public static final class_1299<ScorpionCrossbowEntity> SCORPION_CROSSBOW = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "scorpion_crossbow"),
            FabricEntityTypeBuilder.<ScorpionCrossbowEntity>create(class_1311.field_17715, ScorpionCrossbowEntity::new)
                    .dimensions(class_4048.method_18385(2.2f, 1.8f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * SHIP, GALLEY and LONGSHIP all construct ShipEntity; because the factory is handed the entity
     * type, one class serves three ids that differ here only in size and, for LONGSHIP, tracking
     * range.
     */
    public static final class_1299<ShipEntity> SHIP = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "ship"),
            FabricEntityTypeBuilder.<ShipEntity>create(class_1311.field_17715, ShipEntity::new)
                    .dimensions(class_4048.method_18385(2.2f, 3.0f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * Wider than SHIP (2.6f against 2.2f) with the same 3.0f height, 96-block range and update
     * rate 1.
     */
    public static final class_1299<ShipEntity> GALLEY = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "galley"),
            FabricEntityTypeBuilder.<ShipEntity>create(class_1311.field_17715, ShipEntity::new)
                    .dimensions(class_4048.method_18385(2.6f, 3.0f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * Largest ship variant at (3.4f, 5.0f) and the only type in this class tracked from 128
     * blocks.
     */
    public static final class_1299<ShipEntity> LONGSHIP = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "longship"),
            FabricEntityTypeBuilder.<ShipEntity>create(class_1311.field_17715, ShipEntity::new)
                    .dimensions(class_4048.method_18385(3.4f, 5.0f))
                    .trackRangeBlocks(128)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * A (0.1f, 0.1f) type tracked like the ships over 96 blocks at update rate 1.
     */
    public static final class_1299<ShipCollisionPartEntity> SHIP_COLLISION_PART = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "ship_collision_part"),
            FabricEntityTypeBuilder.<ShipCollisionPartEntity>create(class_1311.field_17715, ShipCollisionPartEntity::new)
                    .dimensions(class_4048.method_18385(0.1f, 0.1f))
                    .trackRangeBlocks(96)
                    .trackedUpdateRate(1)
                    .build());

    /**
     * Size (0.01f, 0.01f), 16-block tracking and update rate 10: the shortest range in this class
     * and, with WAR_PLACEHOLDER, the slowest update rate.
     */
    public static final class_1299<SeatEntity> SEAT = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "seat"),
            FabricEntityTypeBuilder.<SeatEntity>create(class_1311.field_17715, SeatEntity::new)
                    .dimensions(class_4048.method_18385(0.01f, 0.01f))
                    .trackRangeBlocks(16)
                    .trackedUpdateRate(10)
                    .build());

    /**
     * From here the fixed kingdom NPC types go through register(), which applies the humanoid
     * settings and spawn group class_1311.field_6294; their ids follow kingdom_npc,
     * kingdom_guard_npc and so on, the same suffixes the configured sets generate.
     */
    public static final class_1299<NorthNpcEntity> NORTH_NPC = register("north_npc", NorthNpcEntity::new);
    public static final class_1299<ValeNpcEntity> VALE_NPC = register("vale_npc", ValeNpcEntity::new);
    public static final class_1299<RiverlandsNpcEntity> RIVERLANDS_NPC = register("riverlands_npc", RiverlandsNpcEntity::new);
    public static final class_1299<WesterlandsNpcEntity> WESTERLANDS_NPC = register("westerlands_npc", WesterlandsNpcEntity::new);
    public static final class_1299<IronIslandsNpcEntity> IRON_ISLANDS_NPC = register("iron_islands_npc", IronIslandsNpcEntity::new);
    public static final class_1299<ReachNpcEntity> REACH_NPC = register("reach_npc", ReachNpcEntity::new);
    public static final class_1299<StormlandsNpcEntity> STORMLANDS_NPC = register("stormlands_npc", StormlandsNpcEntity::new);
    public static final class_1299<DorneNpcEntity> DORNE_NPC = register("dorne_npc", DorneNpcEntity::new);
    public static final class_1299<CrownlandsNpcEntity> CROWNLANDS_NPC = register("crownlands_npc", CrownlandsNpcEntity::new);
    public static final class_1299<NightsWatchNpcEntity> NIGHTS_WATCH_NPC = register("nights_watch_npc", NightsWatchNpcEntity::new);
    /**
     * Guard types for the same ten kingdoms, the_nights_watch included; guardTypeForKingdom maps
     * kingdom id strings to these constants.
     */
    public static final class_1299<NorthGuardNpcEntity> NORTH_GUARD_NPC = register("north_guard_npc", NorthGuardNpcEntity::new);
    public static final class_1299<ValeGuardNpcEntity> VALE_GUARD_NPC = register("vale_guard_npc", ValeGuardNpcEntity::new);
    public static final class_1299<RiverlandsGuardNpcEntity> RIVERLANDS_GUARD_NPC = register("riverlands_guard_npc", RiverlandsGuardNpcEntity::new);
    public static final class_1299<WesterlandsGuardNpcEntity> WESTERLANDS_GUARD_NPC = register("westerlands_guard_npc", WesterlandsGuardNpcEntity::new);
    public static final class_1299<IronIslandsGuardNpcEntity> IRON_ISLANDS_GUARD_NPC = register("iron_islands_guard_npc", IronIslandsGuardNpcEntity::new);
    public static final class_1299<ReachGuardNpcEntity> REACH_GUARD_NPC = register("reach_guard_npc", ReachGuardNpcEntity::new);
    public static final class_1299<StormlandsGuardNpcEntity> STORMLANDS_GUARD_NPC = register("stormlands_guard_npc", StormlandsGuardNpcEntity::new);
    public static final class_1299<DorneGuardNpcEntity> DORNE_GUARD_NPC = register("dorne_guard_npc", DorneGuardNpcEntity::new);
    public static final class_1299<CrownlandsGuardNpcEntity> CROWNLANDS_GUARD_NPC = register("crownlands_guard_npc", CrownlandsGuardNpcEntity::new);
    public static final class_1299<NightsWatchGuardNpcEntity> NIGHTS_WATCH_GUARD_NPC = register("nights_watch_guard_npc", NightsWatchGuardNpcEntity::new);
    /**
     * Lord types, again ten including the_nights_watch, returned by lordTypeForKingdom.
     */
    public static final class_1299<NorthLordNpcEntity> NORTH_LORD_NPC = register("north_lord_npc", NorthLordNpcEntity::new);
    public static final class_1299<ValeLordNpcEntity> VALE_LORD_NPC = register("vale_lord_npc", ValeLordNpcEntity::new);
    public static final class_1299<RiverlandsLordNpcEntity> RIVERLANDS_LORD_NPC = register("riverlands_lord_npc", RiverlandsLordNpcEntity::new);
    public static final class_1299<WesterlandsLordNpcEntity> WESTERLANDS_LORD_NPC = register("westerlands_lord_npc", WesterlandsLordNpcEntity::new);
    public static final class_1299<IronIslandsLordNpcEntity> IRON_ISLANDS_LORD_NPC = register("iron_islands_lord_npc", IronIslandsLordNpcEntity::new);
    public static final class_1299<ReachLordNpcEntity> REACH_LORD_NPC = register("reach_lord_npc", ReachLordNpcEntity::new);
    public static final class_1299<StormlandsLordNpcEntity> STORMLANDS_LORD_NPC = register("stormlands_lord_npc", StormlandsLordNpcEntity::new);
    public static final class_1299<DorneLordNpcEntity> DORNE_LORD_NPC = register("dorne_lord_npc", DorneLordNpcEntity::new);
    public static final class_1299<CrownlandsLordNpcEntity> CROWNLANDS_LORD_NPC = register("crownlands_lord_npc", CrownlandsLordNpcEntity::new);
    public static final class_1299<NightsWatchLordNpcEntity> NIGHTS_WATCH_LORD_NPC = register("nights_watch_lord_npc", NightsWatchLordNpcEntity::new);
    /**
     * Village elder types for ten kingdoms, returned by elderTypeForKingdom.
     */
    public static final class_1299<NorthVillageElderNpcEntity> NORTH_VILLAGE_ELDER_NPC = register("north_village_elder_npc", NorthVillageElderNpcEntity::new);
    public static final class_1299<ValeVillageElderNpcEntity> VALE_VILLAGE_ELDER_NPC = register("vale_village_elder_npc", ValeVillageElderNpcEntity::new);
    public static final class_1299<RiverlandsVillageElderNpcEntity> RIVERLANDS_VILLAGE_ELDER_NPC = register("riverlands_village_elder_npc", RiverlandsVillageElderNpcEntity::new);
    public static final class_1299<WesterlandsVillageElderNpcEntity> WESTERLANDS_VILLAGE_ELDER_NPC = register("westerlands_village_elder_npc", WesterlandsVillageElderNpcEntity::new);
    public static final class_1299<IronIslandsVillageElderNpcEntity> IRON_ISLANDS_VILLAGE_ELDER_NPC = register("iron_islands_village_elder_npc", IronIslandsVillageElderNpcEntity::new);
    public static final class_1299<ReachVillageElderNpcEntity> REACH_VILLAGE_ELDER_NPC = register("reach_village_elder_npc", ReachVillageElderNpcEntity::new);
    public static final class_1299<StormlandsVillageElderNpcEntity> STORMLANDS_VILLAGE_ELDER_NPC = register("stormlands_village_elder_npc", StormlandsVillageElderNpcEntity::new);
    public static final class_1299<DorneVillageElderNpcEntity> DORNE_VILLAGE_ELDER_NPC = register("dorne_village_elder_npc", DorneVillageElderNpcEntity::new);
    public static final class_1299<CrownlandsVillageElderNpcEntity> CROWNLANDS_VILLAGE_ELDER_NPC = register("crownlands_village_elder_npc", CrownlandsVillageElderNpcEntity::new);
    public static final class_1299<NightsWatchVillageElderNpcEntity> NIGHTS_WATCH_VILLAGE_ELDER_NPC = register("nights_watch_village_elder_npc", NightsWatchVillageElderNpcEntity::new);
    /**
     * Blacksmith types exist for nine kingdoms, with no the_nights_watch constant; fishermen and
     * captains below follow the same nine, and their lookup switches mirror that.
     */
    public static final class_1299<NorthBlacksmithNpcEntity> NORTH_BLACKSMITH_NPC = register("north_blacksmith_npc", NorthBlacksmithNpcEntity::new);
    public static final class_1299<ValeBlacksmithNpcEntity> VALE_BLACKSMITH_NPC = register("vale_blacksmith_npc", ValeBlacksmithNpcEntity::new);
    public static final class_1299<RiverlandsBlacksmithNpcEntity> RIVERLANDS_BLACKSMITH_NPC = register("riverlands_blacksmith_npc", RiverlandsBlacksmithNpcEntity::new);
    public static final class_1299<WesterlandsBlacksmithNpcEntity> WESTERLANDS_BLACKSMITH_NPC = register("westerlands_blacksmith_npc", WesterlandsBlacksmithNpcEntity::new);
    public static final class_1299<IronIslandsBlacksmithNpcEntity> IRON_ISLANDS_BLACKSMITH_NPC = register("iron_islands_blacksmith_npc", IronIslandsBlacksmithNpcEntity::new);
    public static final class_1299<ReachBlacksmithNpcEntity> REACH_BLACKSMITH_NPC = register("reach_blacksmith_npc", ReachBlacksmithNpcEntity::new);
    public static final class_1299<StormlandsBlacksmithNpcEntity> STORMLANDS_BLACKSMITH_NPC = register("stormlands_blacksmith_npc", StormlandsBlacksmithNpcEntity::new);
    public static final class_1299<DorneBlacksmithNpcEntity> DORNE_BLACKSMITH_NPC = register("dorne_blacksmith_npc", DorneBlacksmithNpcEntity::new);
    public static final class_1299<CrownlandsBlacksmithNpcEntity> CROWNLANDS_BLACKSMITH_NPC = register("crownlands_blacksmith_npc", CrownlandsBlacksmithNpcEntity::new);
    public static final class_1299<NorthFishermanNpcEntity> NORTH_FISHERMAN_NPC = register("north_fisherman_npc", NorthFishermanNpcEntity::new);
    public static final class_1299<ValeFishermanNpcEntity> VALE_FISHERMAN_NPC = register("vale_fisherman_npc", ValeFishermanNpcEntity::new);
    public static final class_1299<RiverlandsFishermanNpcEntity> RIVERLANDS_FISHERMAN_NPC = register("riverlands_fisherman_npc", RiverlandsFishermanNpcEntity::new);
    public static final class_1299<WesterlandsFishermanNpcEntity> WESTERLANDS_FISHERMAN_NPC = register("westerlands_fisherman_npc", WesterlandsFishermanNpcEntity::new);
    public static final class_1299<IronIslandsFishermanNpcEntity> IRON_ISLANDS_FISHERMAN_NPC = register("iron_islands_fisherman_npc", IronIslandsFishermanNpcEntity::new);
    public static final class_1299<ReachFishermanNpcEntity> REACH_FISHERMAN_NPC = register("reach_fisherman_npc", ReachFishermanNpcEntity::new);
    public static final class_1299<StormlandsFishermanNpcEntity> STORMLANDS_FISHERMAN_NPC = register("stormlands_fisherman_npc", StormlandsFishermanNpcEntity::new);
    public static final class_1299<DorneFishermanNpcEntity> DORNE_FISHERMAN_NPC = register("dorne_fisherman_npc", DorneFishermanNpcEntity::new);
    public static final class_1299<CrownlandsFishermanNpcEntity> CROWNLANDS_FISHERMAN_NPC = register("crownlands_fisherman_npc", CrownlandsFishermanNpcEntity::new);
    /**
     * Cart riders, like civilians, guards, lords and elders, have a the_nights_watch variant.
     */
    public static final class_1299<NorthCartRiderNpcEntity> NORTH_CART_RIDER_NPC = register("north_cart_rider_npc", NorthCartRiderNpcEntity::new);
    public static final class_1299<ValeCartRiderNpcEntity> VALE_CART_RIDER_NPC = register("vale_cart_rider_npc", ValeCartRiderNpcEntity::new);
    public static final class_1299<RiverlandsCartRiderNpcEntity> RIVERLANDS_CART_RIDER_NPC = register("riverlands_cart_rider_npc", RiverlandsCartRiderNpcEntity::new);
    public static final class_1299<WesterlandsCartRiderNpcEntity> WESTERLANDS_CART_RIDER_NPC = register("westerlands_cart_rider_npc", WesterlandsCartRiderNpcEntity::new);
    public static final class_1299<IronIslandsCartRiderNpcEntity> IRON_ISLANDS_CART_RIDER_NPC = register("iron_islands_cart_rider_npc", IronIslandsCartRiderNpcEntity::new);
    public static final class_1299<ReachCartRiderNpcEntity> REACH_CART_RIDER_NPC = register("reach_cart_rider_npc", ReachCartRiderNpcEntity::new);
    public static final class_1299<StormlandsCartRiderNpcEntity> STORMLANDS_CART_RIDER_NPC = register("stormlands_cart_rider_npc", StormlandsCartRiderNpcEntity::new);
    public static final class_1299<DorneCartRiderNpcEntity> DORNE_CART_RIDER_NPC = register("dorne_cart_rider_npc", DorneCartRiderNpcEntity::new);
    public static final class_1299<CrownlandsCartRiderNpcEntity> CROWNLANDS_CART_RIDER_NPC = register("crownlands_cart_rider_npc", CrownlandsCartRiderNpcEntity::new);
    public static final class_1299<NightsWatchCartRiderNpcEntity> NIGHTS_WATCH_CART_RIDER_NPC = register("nights_watch_cart_rider_npc", NightsWatchCartRiderNpcEntity::new);
    public static final class_1299<NorthCaptainNpcEntity> NORTH_CAPTAIN_NPC = register("north_captain_npc", NorthCaptainNpcEntity::new);
    public static final class_1299<ValeCaptainNpcEntity> VALE_CAPTAIN_NPC = register("vale_captain_npc", ValeCaptainNpcEntity::new);
    public static final class_1299<RiverlandsCaptainNpcEntity> RIVERLANDS_CAPTAIN_NPC = register("riverlands_captain_npc", RiverlandsCaptainNpcEntity::new);
    public static final class_1299<WesterlandsCaptainNpcEntity> WESTERLANDS_CAPTAIN_NPC = register("westerlands_captain_npc", WesterlandsCaptainNpcEntity::new);
    public static final class_1299<IronIslandsCaptainNpcEntity> IRON_ISLANDS_CAPTAIN_NPC = register("iron_islands_captain_npc", IronIslandsCaptainNpcEntity::new);
    public static final class_1299<ReachCaptainNpcEntity> REACH_CAPTAIN_NPC = register("reach_captain_npc", ReachCaptainNpcEntity::new);
    public static final class_1299<StormlandsCaptainNpcEntity> STORMLANDS_CAPTAIN_NPC = register("stormlands_captain_npc", StormlandsCaptainNpcEntity::new);
    public static final class_1299<DorneCaptainNpcEntity> DORNE_CAPTAIN_NPC = register("dorne_captain_npc", DorneCaptainNpcEntity::new);
    public static final class_1299<CrownlandsCaptainNpcEntity> CROWNLANDS_CAPTAIN_NPC = register("crownlands_captain_npc", CrownlandsCaptainNpcEntity::new);
    /**
     * World-event NPCs here use registerWorldEventNpc, which keeps spawn group
     * class_1311.field_6294; the hostile helper used for robbers, wildling raiders and tourney
     * NPCs switches to class_1311.field_6302.
     */
    public static final class_1299<IronBornRaidersNpcEntity> IRON_BORN_RAIDERS_NPC = registerWorldEventNpc("iron_born_raiders_npc", IronBornRaidersNpcEntity::new);
    /**
     * Spawn group class_1311.field_6302 matches the group passed to BiomeModifications.addSpawn in
     * registerHostileNpcSpawns, so the biome entry and the type agree.
     */
    public static final class_1299<RobberNpcEntity> ROBBER_NPC = registerHostileWorldEventNpc("robber_npc", RobberNpcEntity::new);
    public static final class_1299<WildlingRaiderNpcEntity> WILDLING_RAIDER_NPC = registerHostileWorldEventNpc("wildling_raider_npc", WildlingRaiderNpcEntity::new);
    public static final class_1299<HostageNpcEntity> HOSTAGE_NPC = registerWorldEventNpc("hostage_npc", HostageNpcEntity::new);
    /**
     * The AbstractTourneyNpcEntity constructor reference satisfies the AbstractWorldEventNpcEntity
     * bound of registerHostileWorldEventNpc; this type has no biome spawn entry in
     * registerHostileNpcSpawns.
     */
    public static final class_1299<AbstractTourneyNpcEntity> TOURNEY_NPC = registerHostileWorldEventNpc("tourney_npc", AbstractTourneyNpcEntity::new);
    /**
     * Written inline with a smaller (0.39f, 1.17f) size than register() would apply; spawn group,
     * range and rate are the same as the other humanoids.
     */
    public static final class_1299<ChildNpcEntity> CHILD_NPC = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "child_npc"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(ChildNpcEntity::new)
                    .dimensions(class_4048.method_18385(0.39f, 1.17f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());
    /**
     * Same settings register() would give, written inline; initialize() gives it the kingdom NPC
     * attribute set.
     */
    public static final class_1299<DynastyNpcEntity> DYNASTY_NPC = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("agob", "dynasty_npc"),
            FabricEntityTypeBuilder.createMob()
                    .spawnGroup(class_1311.field_6294)
                    .entityFactory(DynastyNpcEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.8f))
                    .trackRangeBlocks(64)
                    .trackedUpdateRate(3)
                    .build());
    /**
     * Configured civilian types keyed by bare kingdom path. LinkedHashMap keeps insertion order,
     * so configuredKingdomNpcRegistrations lists kingdoms in the order the static block registered
     * them. These maps must stay declared above the static block: static initializers run in
     * source order and the block writes into them.
     */
    private static final Map<String, class_1299<? extends AbstractKingdomNpcEntity>> CONFIGURED_CIVILIAN_TYPES = new LinkedHashMap<>();
    /**
     * This and the lord, elder, blacksmith, fisherman, cart rider and captain maps are filled
     * together with the civilian map by registerConfiguredKingdomNpcSet, so all eight end up with
     * the same 13 keys.
     */
    private static final Map<String, class_1299<? extends AbstractKingdomGuardNpcEntity>> CONFIGURED_GUARD_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomLordNpcEntity>> CONFIGURED_LORD_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomVillageElderNpcEntity>> CONFIGURED_ELDER_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomBlacksmithNpcEntity>> CONFIGURED_BLACKSMITH_TYPES = new LinkedHashMap<>();
    /**
     * Filled only by registerConfiguredArenaMasterNpcSet and holding 23 keys: the ten fixed
     * kingdoms, wildling and twelve other configured kingdoms. arenaMasterTypeForKingdom reads
     * only this map.
     */
    private static final Map<String, class_1299<? extends AbstractKingdomArenaMasterNpcEntity>> CONFIGURED_ARENA_MASTER_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomFishermanNpcEntity>> CONFIGURED_FISHERMAN_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomCartRiderNpcEntity>> CONFIGURED_CART_RIDER_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_1299<? extends AbstractKingdomCaptainNpcEntity>> CONFIGURED_CAPTAIN_TYPES = new LinkedHashMap<>();

    /**
     * Private constructor; the class is used only through its static members.
     */
    private GotEntities() {
    }

    static {
        // Each call registers one path_arena_master_npc type right away, so these ids are created
        // in this order at class load; a repeated path would also replace the earlier map value,
        // since put overwrites.
        registerConfiguredArenaMasterNpcSet("the_north");
        registerConfiguredArenaMasterNpcSet("the_nights_watch");
        registerConfiguredArenaMasterNpcSet("wildling");
        registerConfiguredArenaMasterNpcSet("the_vale");
        registerConfiguredArenaMasterNpcSet("the_riverlands");
        registerConfiguredArenaMasterNpcSet("the_westerlands");
        registerConfiguredArenaMasterNpcSet("iron_islands");
        registerConfiguredArenaMasterNpcSet("the_reach");
        registerConfiguredArenaMasterNpcSet("the_stormlands");
        registerConfiguredArenaMasterNpcSet("dorne");
        registerConfiguredArenaMasterNpcSet("the_crownlands");
        registerConfiguredArenaMasterNpcSet("targaryen");
        registerConfiguredArenaMasterNpcSet("braavos");
        registerConfiguredArenaMasterNpcSet("pentos");
        registerConfiguredArenaMasterNpcSet("volantis");
        registerConfiguredArenaMasterNpcSet("tyrosh");
        registerConfiguredArenaMasterNpcSet("myr");
        registerConfiguredArenaMasterNpcSet("blackfyre");
        registerConfiguredArenaMasterNpcSet("golden_company");
        registerConfiguredArenaMasterNpcSet("meereen");
        registerConfiguredArenaMasterNpcSet("yunkai");
        registerConfiguredArenaMasterNpcSet("astapor");
        registerConfiguredArenaMasterNpcSet("qarth");
        // Each call creates eight types, civilian through captain, for one path; these 13 paths
        // have no hand-written constants, so each role lookup for them falls to the maps.
        registerConfiguredKingdomNpcSet("targaryen");
        registerConfiguredKingdomNpcSet("braavos");
        registerConfiguredKingdomNpcSet("pentos");
        registerConfiguredKingdomNpcSet("volantis");
        registerConfiguredKingdomNpcSet("tyrosh");
        registerConfiguredKingdomNpcSet("myr");
        registerConfiguredKingdomNpcSet("blackfyre");
        registerConfiguredKingdomNpcSet("golden_company");
        registerConfiguredKingdomNpcSet("meereen");
        registerConfiguredKingdomNpcSet("yunkai");
        registerConfiguredKingdomNpcSet("astapor");
        registerConfiguredKingdomNpcSet("qarth");
        // wildling gets a full configured set here as well as an arena master above, giving it
        // nine configured types; with 13 kingdom sets and 23 arena masters the static block
        // creates 13 × 8 + 23 = 127 types.
        registerConfiguredKingdomNpcSet("wildling");
    }

    /**
     * Flattens the nine configured maps into one list, role by role in fixed order (civilian,
     * guard, lord, elder, blacksmith, arena master, fisherman, cart rider, captain) and, within
     * each role, in kingdom insertion order. A kingdom id therefore appears once per role it has,
     * 127 entries in total.
     */
    public static List<KingdomNpcEntityRegistration> configuredKingdomNpcRegistrations() {
        List<KingdomNpcEntityRegistration> registrations = new ArrayList<>();
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_CIVILIAN_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_GUARD_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_LORD_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_ELDER_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_BLACKSMITH_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_ARENA_MASTER_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_FISHERMAN_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_CART_RIDER_TYPES);
        addConfiguredKingdomNpcRegistrations(registrations, CONFIGURED_CAPTAIN_TYPES);
        // List.copyOf returns an unmodifiable list, so callers cannot add to or remove from the
        // result, and each call builds a fresh one.
        return List.copyOf(registrations);
    }

    /**
     * Appends one registration per map entry, pairing the stored type with an agob id built from
     * the map key; the wildcard parameter type lets all nine role maps share this method.
     */
    private static void addConfiguredKingdomNpcRegistrations(
            List<KingdomNpcEntityRegistration> registrations,
            Map<String, ? extends class_1299<? extends AbstractKingdomNpcEntity>> types
    ) {
        // Iteration follows the LinkedHashMap insertion order, which is the order of the static
        // block calls.
        for (Map.Entry<String, ? extends class_1299<? extends AbstractKingdomNpcEntity>> entry : types.entrySet()) {
            registrations.add(new KingdomNpcEntityRegistration(
                    entry.getValue(),
                    class_2960.method_60655("agob", entry.getKey())
            ));
        }
    }

    /**
     * Pairs a configured entity type with the kingdom id it was built for; kingdomId is rebuilt
     * from the map key and equals the id captured by that type's factory lambda.
     */
    public record KingdomNpcEntityRegistration(
            class_1299<? extends AbstractKingdomNpcEntity> entityType,
            class_2960 kingdomId
    ) {
    }

    /**
     * Builds the kingdom id once and captures it in every factory lambda, so each entity these
     * types create is constructed with this id. Type ids are the path plus a role suffix, e.g.
     * braavos gives braavos_npc, braavos_guard_npc, and so on up to braavos_captain_npc.
     */
    private static void registerConfiguredKingdomNpcSet(String kingdomPath) {
        class_2960 kingdomId = class_2960.method_60655("agob", kingdomPath);
        // put stores the registered type under the bare path, the same string the lookup methods
        // pass to get.
        CONFIGURED_CIVILIAN_TYPES.put(kingdomPath, register(kingdomPath + "_npc",
                (entityType, world) -> new ConfigurableKingdomNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_GUARD_TYPES.put(kingdomPath, register(kingdomPath + "_guard_npc",
                (entityType, world) -> new ConfigurableKingdomGuardNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_LORD_TYPES.put(kingdomPath, register(kingdomPath + "_lord_npc",
                (entityType, world) -> new ConfigurableKingdomLordNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_ELDER_TYPES.put(kingdomPath, register(kingdomPath + "_village_elder_npc",
                (entityType, world) -> new ConfigurableKingdomVillageElderNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_BLACKSMITH_TYPES.put(kingdomPath, register(kingdomPath + "_blacksmith_npc",
                (entityType, world) -> new ConfigurableKingdomBlacksmithNpcEntity(entityType, world, kingdomId)));
        // No arena master is created here; arena masters come only from
        // registerConfiguredArenaMasterNpcSet, which the static block calls separately for each of
        // these paths.
        CONFIGURED_FISHERMAN_TYPES.put(kingdomPath, register(kingdomPath + "_fisherman_npc",
                (entityType, world) -> new ConfigurableKingdomFishermanNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_CART_RIDER_TYPES.put(kingdomPath, register(kingdomPath + "_cart_rider_npc",
                (entityType, world) -> new ConfigurableKingdomCartRiderNpcEntity(entityType, world, kingdomId)));
        CONFIGURED_CAPTAIN_TYPES.put(kingdomPath, register(kingdomPath + "_captain_npc",
                (entityType, world) -> new ConfigurableKingdomCaptainNpcEntity(entityType, world, kingdomId)));
    }

    /**
     * Arena-master counterpart of registerConfiguredKingdomNpcSet: one type path_arena_master_npc
     * whose entities are built with the captured kingdom id, e.g. the_north gives
     * agob:the_north_arena_master_npc.
     */
    private static void registerConfiguredArenaMasterNpcSet(String kingdomPath) {
        class_2960 kingdomId = class_2960.method_60655("agob", kingdomPath);
        CONFIGURED_ARENA_MASTER_TYPES.put(kingdomPath, register(kingdomPath + "_arena_master_npc",
                (entityType, world) -> new ConfigurableKingdomArenaMasterNpcEntity(entityType, world, kingdomId)));
    }

    /**
     * Attaches default attributes to the mob types, then spawn predicates, passive spawn
     * definitions and, last, the robber and wildling raider biome spawns. Calling it also forces
     * class initialization, so every type above exists before the first line runs. Non-mob types
     * built with create() are not listed.
     */
    public static void initialize() {
        // Troop, hireable, settler, party troop and war placeholder types share
        // createKingdomHumanoidAttributes, while kingdom NPC roles use createKingdomNpcAttributes.
        FabricDefaultAttributeRegistry.register(DYNAMIC_TROOP, AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes());
        FabricDefaultAttributeRegistry.register(HIREABLE_UNIT, AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes());
        FabricDefaultAttributeRegistry.register(SETTLER_NPC, AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes());
        FabricDefaultAttributeRegistry.register(PARTY_TROOP, AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes());
        // Mount types take attribute sets from different classes: PARTY_HORSE its own
        // createAttributes, SUMPTER, ROUNCEY and DESTRIER class_1498, GOT_DONKEY class_1495,
        // PACKHORSE class_1500.
        FabricDefaultAttributeRegistry.register(PARTY_HORSE, PartyHorseEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SUMPTER, class_1498.method_26899());
        FabricDefaultAttributeRegistry.register(ROUNCEY, class_1498.method_26899());
        FabricDefaultAttributeRegistry.register(DESTRIER, class_1498.method_26899());
        FabricDefaultAttributeRegistry.register(GOT_DONKEY, class_1495.method_26899());
        FabricDefaultAttributeRegistry.register(PACKHORSE, class_1500.method_26899());
        FabricDefaultAttributeRegistry.register(DEER, DeerEntity.createDeerAttributes());
        FabricDefaultAttributeRegistry.register(DIREWOLF, DirewolfEntity.createDirewolfAttributes());
        FabricDefaultAttributeRegistry.register(DRAGON, DragonEntity.createDragonAttributes());
        FabricDefaultAttributeRegistry.register(WAR_PLACEHOLDER, AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes());
        // Each hand-written kingdom role constant, from NORTH_NPC through CROWNLANDS_CAPTAIN_NPC,
        // gets createKingdomNpcAttributes; a new constant above needs a matching line here.
        FabricDefaultAttributeRegistry.register(NORTH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTS_WATCH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTS_WATCH_GUARD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTS_WATCH_LORD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTS_WATCH_VILLAGE_ELDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_BLACKSMITH_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_FISHERMAN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTS_WATCH_CART_RIDER_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(NORTH_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(VALE_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(RIVERLANDS_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(WESTERLANDS_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(IRON_ISLANDS_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(REACH_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(STORMLANDS_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DORNE_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(CROWNLANDS_CAPTAIN_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        // Generated types receive the same kingdom NPC set through the flattened registration
        // list, so a new configured kingdom needs no extra line here.
        registerConfiguredKingdomNpcAttributes();
        // World-event types mix attribute sources: iron born raiders and hostages use the shared
        // world-event set, robbers and wildling raiders their own creators.
        FabricDefaultAttributeRegistry.register(IRON_BORN_RAIDERS_NPC, AbstractWorldEventNpcEntity.createWorldEventNpcAttributes());
        FabricDefaultAttributeRegistry.register(ROBBER_NPC, RobberNpcEntity.createRobberAttributes());
        FabricDefaultAttributeRegistry.register(WILDLING_RAIDER_NPC, WildlingRaiderNpcEntity.createWildlingRaiderAttributes());
        FabricDefaultAttributeRegistry.register(HOSTAGE_NPC, AbstractWorldEventNpcEntity.createWorldEventNpcAttributes());
        // Tourney NPCs use createTourneyAttributes even though they share the hostile world-event
        // registration helper.
        FabricDefaultAttributeRegistry.register(TOURNEY_NPC, AbstractTourneyNpcEntity.createTourneyAttributes());
        // Child and dynasty NPCs, though registered inline, take the kingdom NPC attribute set.
        FabricDefaultAttributeRegistry.register(CHILD_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        FabricDefaultAttributeRegistry.register(DYNASTY_NPC, AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        // Both predicate groups are bound before the spawn definitions and biome entries that
        // follow.
        registerPassiveSpawnRestrictions();
        registerHostileNpcSpawnRestrictions();
        // Hands the five mount types, deer and direwolf to PassiveSpawnDefinitions; these are the
        // same seven types given predicates in registerPassiveSpawnRestrictions.
        PassiveSpawnDefinitions.register(
                GotEntities.SUMPTER,
                GotEntities.ROUNCEY,
                GotEntities.DESTRIER,
                GotEntities.GOT_DONKEY,
                GotEntities.PACKHORSE,
                GotEntities.DEER,
                GotEntities.DIREWOLF);
        // Runs last, after the robber and wildling raider predicates are bound.
        registerHostileNpcSpawns();
    }

    /**
     * Builds the flattened configured list once and registers createKingdomNpcAttributes for each
     * of its 127 types.
     */
    private static void registerConfiguredKingdomNpcAttributes() {
        for (KingdomNpcEntityRegistration registration : configuredKingdomNpcRegistrations()) {
            FabricDefaultAttributeRegistry.register(
                    registration.entityType(),
                    AbstractKingdomNpcEntity.createKingdomNpcAttributes());
        }
    }

    /**
     * Binds each passive type to a PassiveSpawnRules predicate through class_1317.method_20637,
     * with the same class_9169 and class_2902 arguments for all; the five mounts share
     * canMountSpawn while deer and direwolf have their own.
     */
    private static void registerPassiveSpawnRestrictions() {
        class_1317.method_20637(SUMPTER, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canMountSpawn);
        class_1317.method_20637(ROUNCEY, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canMountSpawn);
        class_1317.method_20637(DESTRIER, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canMountSpawn);
        class_1317.method_20637(GOT_DONKEY, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canMountSpawn);
        class_1317.method_20637(PACKHORSE, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canMountSpawn);
        class_1317.method_20637(DEER, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canDeerSpawn);
        class_1317.method_20637(DIREWOLF, class_9169.field_48745, class_2902.class_2903.field_13203, PassiveSpawnRules::canDirewolfSpawn);
    }

    /**
     * Binds the two hostile natural spawners to the predicates defined in this class, with the
     * same class_9169 and class_2902 arguments as the passive types.
     */
    private static void registerHostileNpcSpawnRestrictions() {
        class_1317.method_20637(ROBBER_NPC, class_9169.field_48745, class_2902.class_2903.field_13203, GotEntities::canRobberSpawn);
        class_1317.method_20637(WILDLING_RAIDER_NPC, class_9169.field_48745, class_2902.class_2903.field_13203, GotEntities::canWildlingRaiderSpawn);
    }

    /**
     * Adds spawn entries in group class_1311.field_6302: robbers in each GotBiomeKeys biome except
     * SEA, THE_WALL and the four wildling biomes, wildling raiders only in those four, so no biome
     * receives both entries.
     */
    private static void registerHostileNpcSpawns() {
        // Filters GotBiomeKeys.ALL by reference comparison against SEA and THE_WALL and through
        // isWildlingRaiderSpawnBiome; toArray with class_5321[]::new yields a raw array that is
        // assigned to the generic array type.
        class_5321<class_1959>[] banditBiomes = GotBiomeKeys.ALL.stream()
                .filter(key -> key != GotBiomeKeys.SEA && key != GotBiomeKeys.THE_WALL)
                .filter(key -> !isWildlingRaiderSpawnBiome(key))
                .toArray(class_5321[]::new);
        // BiomeModifications.addSpawn takes weight, minimum and maximum group size: robbers get
        // weight 1 and groups of 1 to 2.
        BiomeModifications.addSpawn(
                BiomeSelectors.includeByKey(banditBiomes),
                class_1311.field_6302,
                ROBBER_NPC,
                1,
                1,
                2
        );
        // Wildling raiders get weight 2 and groups of 1 to 3, limited to the array from
        // wildlingRaiderBiomes.
        BiomeModifications.addSpawn(
                BiomeSelectors.includeByKey(wildlingRaiderBiomes()),
                class_1311.field_6302,
                WILDLING_RAIDER_NPC,
                2,
                1,
                3
        );
    }

    /**
     * Spawn predicate for robbers; it returns false at the first failing check, in order: the
     * class_1308.method_20636 check, a wildling biome at pos, a random draw, any living robber
     * nearby, then the position, claim and castle-distance tests. It returns true only when every
     * check passes.
     */
    private static boolean canRobberSpawn(
            class_1299<RobberNpcEntity> entityType,
            class_5425 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random
    ) {
        // Runs the class_1308.method_20636 check for this type first; when it fails nothing else
        // is evaluated.
        if (!class_1308.method_20636(entityType, world, spawnReason, pos, random)) {
            return false;
        }
        // Blocks robbers from wildling biomes at the exact position, in addition to those biomes
        // being left out of banditBiomes.
        if (isWildlingRaiderSpawnBiome(world, pos)) {
            return false;
        }
        // Continues only when random.method_43048(12) returns 0, with bound 12 here against 10 for
        // wildling raiders. This draw comes before the entity search, so attempts rejected here
        // never query the world for nearby robbers.
        if (random.method_43048(12) != 0) {
            return false;
        }
        // Search box built from pos and grown with method_1014(32.0D), used only for the crowding
        // check below.
        class_238 searchBox = new class_238(pos).method_1014(32.0D);
        // Any robber in the box that passes method_5805 blocks the spawn, so robbers do not stack
        // within that box; the lookup runs through the world from method_8410.
        if (!world.method_8410().method_8390(RobberNpcEntity.class, searchBox, robber -> robber.method_5805()).isEmpty()) {
            return false;
        }
        // Only in the dark at night, outside castle claims and castle areas
        if (world.method_22339(pos) <= 7 && !world.method_8410().method_8530()) {
            // A castle claim found at pos rejects the spawn outright, before any distance test.
            if (CastleWorldState.get(world.method_8410()).findClaimAt(pos) != null) {
                return false;
            }
            // Every castle in CastleWorldState is then checked; a single castle in range is enough
            // to reject.
            for (CastleInstance castle : CastleWorldState.get(world.method_8410()).getAll()) {
                // The radius is at least 96 blocks even for small castle areas: area radius 40
                // gives 96, area radius 150 stays 150.
                int radius = Math.max(96, castle.getAreaRadiusBlocks());
                // Compares method_10262 from the banner position to pos with radius*radius; the
                // cast to double before multiplying keeps large radii from overflowing int. Radius
                // 96 gives a limit of 9216.0, radius 150 gives 22500.0.
                if (castle.getBannerPos().method_10262(pos) <= (double) radius * radius) {
                    return false;
                }
            }
            // Reached only when no claim contains pos and no castle is in range; with zero castles
            // the loop is skipped and the spawn is allowed.
            return true;
        }
        // The position condition on method_22339 and method_8530 failed, so no spawn.
        return false;
    }

    /**
     * Mirror of canRobberSpawn with the biome test inverted: pos must lie in one of the four
     * wildling biomes, the draw uses bound 10, and the crowding search counts living wildling
     * raiders instead of robbers. Claim and castle-distance rules are the same, including the
     * 96-block minimum radius.
     */
    private static boolean canWildlingRaiderSpawn(
            class_1299<WildlingRaiderNpcEntity> entityType,
            class_5425 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random
    ) {
        // Same class_1308.method_20636 first check as for robbers, here for the wildling raider
        // type.
        if (!class_1308.method_20636(entityType, world, spawnReason, pos, random)) {
            return false;
        }
        // Only positions whose biome key is a wildling biome continue; a biome with no key makes
        // the helper return false, which rejects the spawn.
        if (!isWildlingRaiderSpawnBiome(world, pos)) {
            return false;
        }
        // Continues only when random.method_43048(10) returns 0.
        if (random.method_43048(10) != 0) {
            return false;
        }
        // Same 32.0 search box as the robber predicate.
        class_238 searchBox = new class_238(pos).method_1014(32.0D);
        // Existing living raiders in the box block new ones; robbers are not counted here, just as
        // raiders are not counted in canRobberSpawn.
        if (!world.method_8410().method_8390(WildlingRaiderNpcEntity.class, searchBox, raider -> raider.method_5805()).isEmpty()) {
            return false;
        }
        // Only in the dark at night, outside castle claims and castle areas
        if (world.method_22339(pos) <= 7 && !world.method_8410().method_8530()) {
            // Same claim and castle-area rejection as for robbers; keeping the two predicates
            // consistent means changing both together.
            if (CastleWorldState.get(world.method_8410()).findClaimAt(pos) != null) {
                return false;
            }
            for (CastleInstance castle : CastleWorldState.get(world.method_8410()).getAll()) {
                // Same minimum of 96 blocks, so area radius 40 is treated as 96.
                int radius = Math.max(96, castle.getAreaRadiusBlocks());
                // method_10262 from the banner position is compared with radius*radius computed in
                // double, as in canRobberSpawn.
                if (castle.getBannerPos().method_10262(pos) <= (double) radius * radius) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the four-key array handed to BiomeSelectors.includeByKey. It must list the same keys
     * isWildlingRaiderSpawnBiome tests, or raiders would get biome entries their predicate rejects
     * and robbers would lose or gain biomes out of step with their predicate.
     */
    @SuppressWarnings("unchecked")
    private static class_5321<class_1959>[] wildlingRaiderBiomes() {
        return biomeArray(
                GotBiomeKeys.THE_GIFT,
                GotBiomeKeys.ALWAYS_WINTER,
                GotBiomeKeys.ALWAYS_WINTER_FOREST,
                GotBiomeKeys.ALWAYS_WINTER_HILLS
        );
    }

    /**
     * Looks up the biome at pos with method_23753 and takes its optional key through method_40230;
     * an empty optional counts as not a wildling biome.
     */
    private static boolean isWildlingRaiderSpawnBiome(class_5425 world, class_2338 pos) {
        return world.method_23753(pos).method_40230()
                .map(GotEntities::isWildlingRaiderSpawnBiome)
                .orElse(false);
    }

    /**
     * Compares with equals against THE_GIFT, ALWAYS_WINTER, ALWAYS_WINTER_FOREST and
     * ALWAYS_WINTER_HILLS; it also serves as the stream filter that removes these keys from
     * banditBiomes.
     */
    private static boolean isWildlingRaiderSpawnBiome(class_5321<class_1959> key) {
        return key.equals(GotBiomeKeys.THE_GIFT)
                || key.equals(GotBiomeKeys.ALWAYS_WINTER)
                || key.equals(GotBiomeKeys.ALWAYS_WINTER_FOREST)
                || key.equals(GotBiomeKeys.ALWAYS_WINTER_HILLS);
    }

    @SafeVarargs
    private static class_5321<class_1959>[] biomeArray(class_5321<class_1959>... keys) {
        return keys;
    }

    /**
     * Returns the civilian type for a kingdom, or null for a null kingdom or an id string known to
     * neither the switch nor the configured map. The kingdom is first swapped for its culture
     * kingdom, so a kingdom with one gets that kingdom's NPCs; only the method_12832 string of the
     * id is matched.
     */
    public static class_1299<? extends AbstractKingdomNpcEntity> civilianTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        // Reassigns the parameter; from here kingdom is the culture kingdom when one is found,
        // else the original.
        kingdom = cultureKingdom(kingdom);

        // Hand-written cases win over the map: the_north yields NORTH_NPC, while braavos falls to
        // the default and reads CONFIGURED_CIVILIAN_TYPES.
        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_NPC;
            case "the_vale" -> VALE_NPC;
            case "the_riverlands" -> RIVERLANDS_NPC;
            case "the_westerlands" -> WESTERLANDS_NPC;
            case "iron_islands" -> IRON_ISLANDS_NPC;
            case "the_reach" -> REACH_NPC;
            case "the_stormlands" -> STORMLANDS_NPC;
            case "dorne" -> DORNE_NPC;
            case "the_crownlands" -> CROWNLANDS_NPC;
            case "the_nights_watch" -> NIGHTS_WATCH_NPC;
            // Map lookup by the bare id string; a string never passed to
            // registerConfiguredKingdomNpcSet returns null, so callers have to handle null.
            default -> CONFIGURED_CIVILIAN_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Same null check, culture redirect, switch and map fallback as civilianTypeForKingdom,
     * returning guard types.
     */
    public static class_1299<? extends AbstractKingdomGuardNpcEntity> guardTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_GUARD_NPC;
            case "the_vale" -> VALE_GUARD_NPC;
            case "the_riverlands" -> RIVERLANDS_GUARD_NPC;
            case "the_westerlands" -> WESTERLANDS_GUARD_NPC;
            case "iron_islands" -> IRON_ISLANDS_GUARD_NPC;
            case "the_reach" -> REACH_GUARD_NPC;
            case "the_stormlands" -> STORMLANDS_GUARD_NPC;
            case "dorne" -> DORNE_GUARD_NPC;
            case "the_crownlands" -> CROWNLANDS_GUARD_NPC;
            case "the_nights_watch" -> NIGHTS_WATCH_GUARD_NPC;
            default -> CONFIGURED_GUARD_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Lord counterpart of the civilian lookup, with a the_nights_watch case.
     */
    public static class_1299<? extends AbstractKingdomLordNpcEntity> lordTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_LORD_NPC;
            case "the_vale" -> VALE_LORD_NPC;
            case "the_riverlands" -> RIVERLANDS_LORD_NPC;
            case "the_westerlands" -> WESTERLANDS_LORD_NPC;
            case "iron_islands" -> IRON_ISLANDS_LORD_NPC;
            case "the_reach" -> REACH_LORD_NPC;
            case "the_stormlands" -> STORMLANDS_LORD_NPC;
            case "dorne" -> DORNE_LORD_NPC;
            case "the_crownlands" -> CROWNLANDS_LORD_NPC;
            case "the_nights_watch" -> NIGHTS_WATCH_LORD_NPC;
            default -> CONFIGURED_LORD_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Elder counterpart of the civilian lookup; its ten cases match the hand-written elder
     * constants.
     */
    public static class_1299<? extends AbstractKingdomVillageElderNpcEntity> elderTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_VILLAGE_ELDER_NPC;
            case "the_vale" -> VALE_VILLAGE_ELDER_NPC;
            case "the_riverlands" -> RIVERLANDS_VILLAGE_ELDER_NPC;
            case "the_westerlands" -> WESTERLANDS_VILLAGE_ELDER_NPC;
            case "iron_islands" -> IRON_ISLANDS_VILLAGE_ELDER_NPC;
            case "the_reach" -> REACH_VILLAGE_ELDER_NPC;
            case "the_stormlands" -> STORMLANDS_VILLAGE_ELDER_NPC;
            case "dorne" -> DORNE_VILLAGE_ELDER_NPC;
            case "the_crownlands" -> CROWNLANDS_VILLAGE_ELDER_NPC;
            case "the_nights_watch" -> NIGHTS_WATCH_VILLAGE_ELDER_NPC;
            default -> CONFIGURED_ELDER_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Has no the_nights_watch case, and CONFIGURED_BLACKSMITH_TYPES has no the_nights_watch key,
     * so that kingdom gets null unless its culture kingdom redirects it elsewhere.
     */
    public static class_1299<? extends AbstractKingdomBlacksmithNpcEntity> blacksmithTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_BLACKSMITH_NPC;
            case "the_vale" -> VALE_BLACKSMITH_NPC;
            case "the_riverlands" -> RIVERLANDS_BLACKSMITH_NPC;
            case "the_westerlands" -> WESTERLANDS_BLACKSMITH_NPC;
            case "iron_islands" -> IRON_ISLANDS_BLACKSMITH_NPC;
            case "the_reach" -> REACH_BLACKSMITH_NPC;
            case "the_stormlands" -> STORMLANDS_BLACKSMITH_NPC;
            case "dorne" -> DORNE_BLACKSMITH_NPC;
            case "the_crownlands" -> CROWNLANDS_BLACKSMITH_NPC;
            default -> CONFIGURED_BLACKSMITH_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Reads only CONFIGURED_ARENA_MASTER_TYPES, since there are no hand-written arena master
     * constants; all 23 paths from the static block, the ten fixed kingdoms included, resolve
     * here, and any other id string gives null.
     */
    public static class_1299<? extends AbstractKingdomArenaMasterNpcEntity> arenaMasterTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        // No switch: the redirected kingdom's method_12832 string goes straight to the map.
        return CONFIGURED_ARENA_MASTER_TYPES.get(kingdom.getId().method_12832());
    }

    /**
     * Fisherman lookup with nine cases; the_nights_watch falls through to the map and gets null,
     * as no configured fisherman exists for it.
     */
    public static class_1299<? extends AbstractKingdomFishermanNpcEntity> fishermanTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_FISHERMAN_NPC;
            case "the_vale" -> VALE_FISHERMAN_NPC;
            case "the_riverlands" -> RIVERLANDS_FISHERMAN_NPC;
            case "the_westerlands" -> WESTERLANDS_FISHERMAN_NPC;
            case "iron_islands" -> IRON_ISLANDS_FISHERMAN_NPC;
            case "the_reach" -> REACH_FISHERMAN_NPC;
            case "the_stormlands" -> STORMLANDS_FISHERMAN_NPC;
            case "dorne" -> DORNE_FISHERMAN_NPC;
            case "the_crownlands" -> CROWNLANDS_FISHERMAN_NPC;
            default -> CONFIGURED_FISHERMAN_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Cart rider lookup covering all ten fixed kingdoms, the_nights_watch included.
     */
    public static class_1299<? extends AbstractKingdomCartRiderNpcEntity> cartRiderTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_CART_RIDER_NPC;
            case "the_vale" -> VALE_CART_RIDER_NPC;
            case "the_riverlands" -> RIVERLANDS_CART_RIDER_NPC;
            case "the_westerlands" -> WESTERLANDS_CART_RIDER_NPC;
            case "iron_islands" -> IRON_ISLANDS_CART_RIDER_NPC;
            case "the_reach" -> REACH_CART_RIDER_NPC;
            case "the_stormlands" -> STORMLANDS_CART_RIDER_NPC;
            case "dorne" -> DORNE_CART_RIDER_NPC;
            case "the_crownlands" -> CROWNLANDS_CART_RIDER_NPC;
            case "the_nights_watch" -> NIGHTS_WATCH_CART_RIDER_NPC;
            default -> CONFIGURED_CART_RIDER_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Captain lookup with nine cases; as with blacksmiths and fishermen, the_nights_watch resolves
     * to null unless redirected.
     */
    public static class_1299<? extends AbstractKingdomCaptainNpcEntity> captainTypeForKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        kingdom = cultureKingdom(kingdom);

        return switch (kingdom.getId().method_12832()) {
            case "the_north" -> NORTH_CAPTAIN_NPC;
            case "the_vale" -> VALE_CAPTAIN_NPC;
            case "the_riverlands" -> RIVERLANDS_CAPTAIN_NPC;
            case "the_westerlands" -> WESTERLANDS_CAPTAIN_NPC;
            case "iron_islands" -> IRON_ISLANDS_CAPTAIN_NPC;
            case "the_reach" -> REACH_CAPTAIN_NPC;
            case "the_stormlands" -> STORMLANDS_CAPTAIN_NPC;
            case "dorne" -> DORNE_CAPTAIN_NPC;
            case "the_crownlands" -> CROWNLANDS_CAPTAIN_NPC;
            default -> CONFIGURED_CAPTAIN_TYPES.get(kingdom.getId().method_12832());
        };
    }

    /**
     * Expects a non-null kingdom, since it calls getId() at once; every caller checks null first.
     * It returns the input unchanged when GotKingdoms.cultureKingdomId gives null or
     * GotKingdoms.get finds nothing for that id.
     */
    private static Kingdom cultureKingdom(Kingdom kingdom) {
        class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(kingdom.getId());
        // A null culture id short-circuits before GotKingdoms.get is called.
        Kingdom cultureKingdom = cultureKingdomId == null ? null : GotKingdoms.get(cultureKingdomId);
        return cultureKingdom == null ? kingdom : cultureKingdom;
    }

    /**
     * Shared builder for kingdom NPC types: spawn group class_1311.field_6294, dimensions (0.6f,
     * 1.8f), 64-block tracking and update rate 3, under agob:path. The bound on T limits it to
     * AbstractKingdomNpcEntity subclasses, which is what the fields and configured maps store.
     */
    private static <T extends AbstractKingdomNpcEntity> class_1299<T> register(
            String path,
            class_1299.class_4049<T> factory
    ) {
        // The value of class_2378.method_10230 is returned as the type handle that fields and map
        // puts keep.
        return class_2378.method_10230(
                class_7923.field_41177,
                class_2960.method_60655("agob", path),
                FabricEntityTypeBuilder.createMob()
                        .spawnGroup(class_1311.field_6294)
                        .entityFactory(factory)
                        .dimensions(class_4048.method_18385(0.6f, 1.8f))
                        .trackRangeBlocks(64)
                        .trackedUpdateRate(3)
                        .build()
        );
    }

    /**
     * Same settings as register() but bounded by AbstractWorldEventNpcEntity; used for iron born
     * raiders and hostages.
     */
    private static <T extends AbstractWorldEventNpcEntity> class_1299<T> registerWorldEventNpc(
            String path,
            class_1299.class_4049<T> factory
    ) {
        return class_2378.method_10230(
                class_7923.field_41177,
                class_2960.method_60655("agob", path),
                FabricEntityTypeBuilder.createMob()
                        .spawnGroup(class_1311.field_6294)
                        .entityFactory(factory)
                        .dimensions(class_4048.method_18385(0.6f, 1.8f))
                        .trackRangeBlocks(64)
                        .trackedUpdateRate(3)
                        .build()
        );
    }

    /**
     * Identical to registerWorldEventNpc except for spawn group class_1311.field_6302, the group
     * the hostile biome entries in registerHostileNpcSpawns use.
     */
    private static <T extends AbstractWorldEventNpcEntity> class_1299<T> registerHostileWorldEventNpc(
            String path,
            class_1299.class_4049<T> factory
    ) {
        return class_2378.method_10230(
                class_7923.field_41177,
                class_2960.method_60655("agob", path),
                FabricEntityTypeBuilder.createMob()
                        .spawnGroup(class_1311.field_6302)
                        .entityFactory(factory)
                        .dimensions(class_4048.method_18385(0.6f, 1.8f))
                        .trackRangeBlocks(64)
                        .trackedUpdateRate(3)
                        .build()
        );
    }
}
