package trep.got.entity;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;

import trep.got.quest.WildlingRaiderCampQuestService;
import trep.got.registry.GotItems;

/**
 * Hostile wildling raider from beyond the Wall. Natural spawns attack players at once; a raider of
 * a quest camp stays passive while its leader awaits the player's decision and turns aggressive
 * afterwards.
 */
public final class WildlingRaiderNpcEntity extends AbstractHostileWorldEventNpcEntity {
    /**
     * The leader and awaiting flags are tracked so the client opens the camp dialogue; the quest
     * id and aggression stay server-side and travel only through NBT.
     */
    private static final class_2940<Boolean> QUEST_CAMP_LEADER = class_2945.method_12791(WildlingRaiderNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> AWAITING_QUEST_CAMP_DECISION = class_2945.method_12791(WildlingRaiderNpcEntity.class, class_2943.field_13323);

    /**
     * These keys are read back from saves. If one is renamed, older raiders load passive and
     * outside any camp, because missing keys read back as false and "".
     */
    private static final String AGGRESSION_ENABLED_KEY = "gotmod.wildling_raider_aggression_enabled";
    private static final String QUEST_CAMP_QUEST_ID_KEY = "gotmod.quest_camp_quest_id";
    private static final String QUEST_CAMP_LEADER_KEY = "gotmod.quest_camp_leader";
    private static final String AWAITING_QUEST_CAMP_DECISION_KEY = "gotmod.awaiting_quest_camp_decision";

    private static final class_2960[] TEXTURES = {
            class_2960.method_60655("agob", "textures/entity/npc/event/wildling_raider_1.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/wildling_raider_2.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/wildling_raider_3.png")
    };
    /**
     * Melee picks draw evenly from this array, so each weapon has a 1 in 4 share of melee picks.
     * That works out to 2/3 × 1/4 = 1/6 of all raiders.
     */
    private static final class_1792[] MELEE_WEAPONS = {GotItems.STONE_SPEAR, GotItems.COPPER_SPEAR, GotItems.STONE_GREATAXE, GotItems.COPPER_AXE};

    /**
     * Empty or blank means "not a quest-camp raider"; the damage and death hooks skip the quest
     * service in that case.
     */
    private String questCampQuestId = "";
    /**
     * This defaults to false. A raider that is neither a natural or world-generation spawn nor
     * ambush-activated therefore never turns hostile.
     */
    private boolean aggressionEnabled;

    public WildlingRaiderNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public static class_5132.class_5133 createWildlingRaiderAttributes() {
        // A little quicker and tougher than a robber.
        return AbstractWorldEventNpcEntity.createWorldEventNpcAttributes()
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23716, 24.0D);
    }

    @Override
    protected int getBowAttackBaseIntervalTicks() {
        // At 20 ticks per second, 50 ticks is 2.5 seconds.
        return 50;
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Every 10 ticks a camp leader still awaiting a decision offers it to the nearest player
        // within 20 blocks.
        if (!method_37908().method_8608() && isQuestCampLeader() && isAwaitingQuestCampDecision() && this.field_6012 % 10 == 0) {
            class_3222 closest = (class_3222) method_37908().method_18460(this, 20.0);
            // Null when no player is within 20 blocks; the offer waits for a later check.
            if (closest != null) {
                WildlingRaiderCampQuestService.checkPlayerProximity(this, closest);
            }
        }
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        // The base death handling runs first. The quest service only hears of raiders that carry a
        // quest id.
        if (!method_37908().method_8608() && !questCampQuestId.isBlank()) {
            WildlingRaiderCampQuestService.onRaiderKilled(this);
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean damaged = super.method_5643(source, amount);
        // Only hits that landed turn the camp against the attacker.
        if (damaged && !method_37908().method_8608() && !questCampQuestId.isBlank()) {
            WildlingRaiderCampQuestService.onQuestCampRaiderDamaged(this, source);
        }
        return damaged;
    }

    @Nullable
    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
        // The base initialisation runs first. For other spawn reasons the flags stay at their
        // defaults, so the raider is passive until configureQuestCamp or activateAmbushAggression.
        class_1315 initializedData = super.method_5943(world, difficulty, spawnReason, entityData);
        // Natural and world-generation spawns are plain hostiles with no camp role.
        if (spawnReason == class_3730.field_16459 || spawnReason == class_3730.field_16472) {
            this.aggressionEnabled = true;
            this.field_6011.method_12778(QUEST_CAMP_LEADER, false);
            this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, false);
            // Clearing the id makes the damage and death hooks skip the quest service.
            this.questCampQuestId = "";
        }
        return initializedData;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Both start false, so a raider is no leader and awaits nothing until configured.
        builder.method_56912(QUEST_CAMP_LEADER, false);
        builder.method_56912(AWAITING_QUEST_CAMP_DECISION, false);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556(AGGRESSION_ENABLED_KEY, this.aggressionEnabled);
        // The quest id is written even when empty, and empty reads back as no camp.
        nbt.method_10582(QUEST_CAMP_QUEST_ID_KEY, this.questCampQuestId);
        nbt.method_10556(QUEST_CAMP_LEADER_KEY, this.isQuestCampLeader());
        nbt.method_10556(AWAITING_QUEST_CAMP_DECISION_KEY, this.isAwaitingQuestCampDecision());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Missing keys read back as false and "", so a raider saved without them loads passive and
        // outside any camp.
        this.aggressionEnabled = nbt.method_10577(AGGRESSION_ENABLED_KEY);
        this.questCampQuestId = nbt.method_10558(QUEST_CAMP_QUEST_ID_KEY);
        this.field_6011.method_12778(QUEST_CAMP_LEADER, nbt.method_10577(QUEST_CAMP_LEADER_KEY));
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, nbt.method_10577(AWAITING_QUEST_CAMP_DECISION_KEY));
    }

    @Override
    public class_2960 getTextureId() {
        // floorMod keeps the index in 0..2 for any skin variant. For example, -1 gives 2 and 4
        // gives 1.
        return TEXTURES[Math.floorMod(this.getSkinVariant(), TEXTURES.length)];
    }

    @Override
    protected int variantCount() {
        return TEXTURES.length;
    }

    /**
     * Wildling hides and furs; two in three carry a spear, greataxe or axe, the rest a bow.
     */
    @Override
    protected void applyWorldEventLoadout() {
        method_5673(class_1304.field_6169, new class_1799(GotItems.WILDLING_HELMET));
        method_5673(class_1304.field_6174, new class_1799(GotItems.WILDLING_CHESTPLATE));
        method_5673(class_1304.field_6172, new class_1799(GotItems.WILDLING_LEGGINGS));
        method_5673(class_1304.field_6166, new class_1799(GotItems.WILDLING_BOOTS));
        // nextInt(3) < 2 holds for 0 and 1, so two raiders in three get a melee weapon.
        if (this.method_59922().method_43048(3) < 2) {
            method_5673(class_1304.field_6173, new class_1799(MELEE_WEAPONS[this.method_59922().method_43048(MELEE_WEAPONS.length)]));
        } else {
            method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
        }
    }

    @Override
    public boolean supportsDialogueInteraction() {
        // Only a camp leader still awaiting the decision talks; afterwards it just fights.
        return isQuestCampLeader() && isAwaitingQuestCampDecision();
    }

    @Override
    protected boolean isHostileToPlayers() {
        return aggressionEnabled;
    }

    /**
     * Only the leader awaits a decision; every camp raider starts non-hostile.
     */
    public void configureQuestCamp(String questId, boolean leader) {
        // A null id is stored as "". An empty or blank id leaves the raider outside any camp as
        // far as the hooks are concerned.
        this.questCampQuestId = questId == null ? "" : questId;
        this.field_6011.method_12778(QUEST_CAMP_LEADER, leader);
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, leader);
        // Hostility is cleared even on a raider that was already aggressive.
        this.aggressionEnabled = false;
    }

    /**
     * Ends the awaiting state and makes the raider hostile; a null target still enables
     * hostility, it just sets no target.
     */
    public void activateAmbushAggression(@Nullable class_1309 target) {
        // Clearing the flag stops the dialogue and the proximity offers, since both need it.
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, false);
        this.aggressionEnabled = true;
        if (target != null) {
            this.method_5980(target);
        }
    }

    public boolean isQuestCampLeader() {
        return this.field_6011.method_12789(QUEST_CAMP_LEADER);
    }

    public boolean isAwaitingQuestCampDecision() {
        return this.field_6011.method_12789(AWAITING_QUEST_CAMP_DECISION);
    }

    public String getQuestCampQuestId() {
        return questCampQuestId;
    }

    /**
     * Setting this true on a non-leader changes nothing visible, because dialogue and proximity
     * offers also need the leader flag. Aggression is not touched.
     */
    public void setAwaitingQuestCampDecision(boolean awaiting) {
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, awaiting);
    }
}
