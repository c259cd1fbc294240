/*
 * World-event NPC whose hostility to players follows the aggressionEnabled field. Outside code
 * gives it a role through configureAmbushLeader, configureAmbushMember or configureQuestCamp, each
 * of which leaves it peaceful, and later turns it hostile with activateAmbushAggression. Role
 * flags and the target lord name are entries in field_6011 registered in method_5693, while the
 * group id, quest id and aggression flag are plain fields. Robbers with a quest id report hits and
 * method_6078 to BanditCampQuestService, and a quest-camp leader still awaiting its decision
 * checks the nearest player every 10 ticks. Armor, weapon and texture are drawn at random from the
 * fixed arrays below.
 */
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

import trep.got.quest.BanditCampQuestService;
import trep.got.registry.GotItems;

public final class RobberNpcEntity extends AbstractHostileWorldEventNpcEntity {
    /**
     * Role flags read by supportsDialogueInteraction and the getters; each key gets its default in
     * method_5693 before any read or write.
     */
    private static final class_2940<Boolean> AMBUSH_LEADER = class_2945.method_12791(RobberNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> AWAITING_AMBUSH_DECISION = class_2945.method_12791(RobberNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> QUEST_CAMP_LEADER = class_2945.method_12791(RobberNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> AWAITING_QUEST_CAMP_DECISION = class_2945.method_12791(RobberNpcEntity.class, class_2943.field_13323);
    /**
     * Set to a real name only by configureAmbushLeader; method_5943 and configureAmbushMember
     * reset it to the empty string.
     */
    private static final class_2940<String> TARGET_LORD_NAME = class_2945.method_12791(RobberNpcEntity.class, class_2943.field_13326);

    /**
     * Keys used by method_5652 and method_5749; the two ambush flags and TARGET_LORD_NAME have no
     * key, so they are never saved.
     */
    private static final String AMBUSH_GROUP_ID_KEY = "gotmod.ambush_group_id";
    private static final String AGGRESSION_ENABLED_KEY = "gotmod.robber_aggression_enabled";
    private static final String QUEST_CAMP_QUEST_ID_KEY = "gotmod.quest_camp_quest_id";
    private static final String QUEST_CAMP_LEADER_KEY = "gotmod.quest_camp_leader";
    private static final String AWAITING_QUEST_CAMP_DECISION_KEY = "gotmod.awaiting_quest_camp_decision";

    /**
     * getTextureId indexes this array, and its length is also returned as the variant count, so
     * adding a texture widens the variant range.
     */
    private static final class_2960[] TEXTURES = {
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_1.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_2.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_3.png")
    };
    /**
     * Each armor array holds three candidates picked by randomArmorPiece; SHIELDS holds four and
     * is indexed directly in applyWorldEventLoadout.
     */
    private static final class_1792[] HELMETS = {class_1802.field_8267, class_1802.field_8283, GotItems.COPPER_HELMET};
    private static final class_1792[] CHESTPLATES = {class_1802.field_8577, class_1802.field_8873, GotItems.COPPER_CHESTPLATE};
    private static final class_1792[] LEGGINGS = {class_1802.field_8570, class_1802.field_8218, GotItems.COPPER_LEGGINGS};
    private static final class_1792[] BOOTS = {class_1802.field_8370, class_1802.field_8313, GotItems.COPPER_BOOTS};
    private static final class_1792[] SHIELDS = {class_1802.field_8255, GotItems.ROUND_SHIELD, GotItems.SQUARE_SHIELD, GotItems.KITE_SHIELD};

    /**
     * Setters map null to the empty string; a blank questCampQuestId turns off both
     * BanditCampQuestService hooks in method_6078 and method_5643.
     */
    private String ambushGroupId = "";
    private String questCampQuestId = "";
    /**
     * Starts false. method_5943 sets it for two spawn reasons and activateAmbushAggression sets
     * it, while each configure method clears it.
     */
    private boolean aggressionEnabled;

    public RobberNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public static class_5132.class_5133 createRobberAttributes() {
        return AbstractWorldEventNpcEntity.createWorldEventNpcAttributes()
                .method_26868(class_5134.field_23719, 0.23);
    }

    @Override
    protected int getBowAttackBaseIntervalTicks() {
        return 60;
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Runs on the server only, and only for a quest-camp leader still awaiting its decision;
        // the check fires when field_6012 is a multiple of 10 (10, 20, 30 and so on), not on every
        // call.
        if (!method_37908().method_8608() && isQuestCampLeader() && isAwaitingQuestCampDecision() && this.field_6012 % 10 == 0) {
            // Nearest player within 20.0 of this robber; a null result skips the check for this
            // round.
            class_3222 closest = (class_3222) method_37908().method_18460(this, 20.0);
            if (closest != null) {
                BanditCampQuestService.checkPlayerProximity(this, closest);
            }
        }
    }

    @Override
    public void method_6078(class_1282 source) {
        // Parent handling runs first; then, on the server, only robbers tied to a quest camp
        // report to the quest service.
        super.method_6078(source);
        if (!method_37908().method_8608() && !questCampQuestId.isBlank()) {
            BanditCampQuestService.onRobberKilled(this);
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The quest service hears only of hits the parent accepted, and the parent's result is
        // passed back unchanged.
        boolean damaged = super.method_5643(source, amount);
        if (damaged && !method_37908().method_8608() && !questCampQuestId.isBlank()) {
            BanditCampQuestService.onQuestCampRobberDamaged(this, source);
        }
        return damaged;
    }

    @Nullable
    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
        class_1315 initializedData = super.method_5943(world, difficulty, spawnReason, entityData);
        // For these two spawn reasons the robber starts aggressive with every role flag, the lord
        // name and both ids cleared; other reasons leave the fields as they were.
        if (spawnReason == class_3730.field_16459 || spawnReason == class_3730.field_16472) {
            this.aggressionEnabled = true;
            this.field_6011.method_12778(AMBUSH_LEADER, false);
            this.field_6011.method_12778(AWAITING_AMBUSH_DECISION, false);
            this.field_6011.method_12778(QUEST_CAMP_LEADER, false);
            this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, false);
            this.field_6011.method_12778(TARGET_LORD_NAME, "");
            this.ambushGroupId = "";
            this.questCampQuestId = "";
        }
        return initializedData;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Defaults are all four flags false and an empty lord name, which is also the state of a
        // robber that never had a role.
        builder.method_56912(AMBUSH_LEADER, false);
        builder.method_56912(AWAITING_AMBUSH_DECISION, false);
        builder.method_56912(QUEST_CAMP_LEADER, false);
        builder.method_56912(AWAITING_QUEST_CAMP_DECISION, false);
        builder.method_56912(TARGET_LORD_NAME, "");
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // From field_6011 only the quest-camp leader and awaiting flags are written, so ambush
        // leader state and the lord name do not survive a save.
        nbt.method_10582(AMBUSH_GROUP_ID_KEY, this.ambushGroupId);
        nbt.method_10556(AGGRESSION_ENABLED_KEY, this.aggressionEnabled);
        nbt.method_10582(QUEST_CAMP_QUEST_ID_KEY, this.questCampQuestId);
        nbt.method_10556(QUEST_CAMP_LEADER_KEY, isQuestCampLeader());
        nbt.method_10556(AWAITING_QUEST_CAMP_DECISION_KEY, isAwaitingQuestCampDecision());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.ambushGroupId = nbt.method_10558(AMBUSH_GROUP_ID_KEY);
        this.aggressionEnabled = nbt.method_10577(AGGRESSION_ENABLED_KEY);
        this.questCampQuestId = nbt.method_10558(QUEST_CAMP_QUEST_ID_KEY);
        // The quest-camp flags are copied back into field_6011; the ambush flags and lord name are
        // not read here.
        this.field_6011.method_12778(QUEST_CAMP_LEADER, nbt.method_10577(QUEST_CAMP_LEADER_KEY));
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, nbt.method_10577(AWAITING_QUEST_CAMP_DECISION_KEY));
    }

    @Override
    public class_2960 getTextureId() {
        // floorMod keeps the index in 0..2 even for a negative variant: -1 gives 2, and 4 gives 1.
        return TEXTURES[Math.floorMod(this.getSkinVariant(), TEXTURES.length)];
    }

    @Override
    protected int variantCount() {
        return TEXTURES.length;
    }

    @Override
    protected void applyWorldEventLoadout() {
        // Each of the four armor arrays fills one equipment slot with an entry picked by
        // randomArmorPiece.
        method_5673(class_1304.field_6169, new class_1799(randomArmorPiece(HELMETS)));
        method_5673(class_1304.field_6174, new class_1799(randomArmorPiece(CHESTPLATES)));
        method_5673(class_1304.field_6172, new class_1799(randomArmorPiece(LEGGINGS)));
        method_5673(class_1304.field_6166, new class_1799(randomArmorPiece(BOOTS)));

        // When method_43056 is true the robber gets field_8371 plus one of the four SHIELDS;
        // otherwise it gets field_8102 with no shield.
        if (this.method_59922().method_43056()) {
            method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
            method_5673(class_1304.field_6171, new class_1799(SHIELDS[this.method_59922().method_43048(SHIELDS.length)]));
        } else {
            method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
        }
    }

    @Override
    public boolean supportsDialogueInteraction() {
        // Dialogue is offered only while a leader role is still awaiting its decision;
        // activateAmbushAggression clears both awaiting flags and so ends it.
        return (isAmbushLeader() && isAwaitingAmbushDecision())
                || (isQuestCampLeader() && isAwaitingQuestCampDecision());
    }

    @Override
    protected boolean isHostileToPlayers() {
        return aggressionEnabled;
    }

    public void configureAmbushLeader(String ambushGroupId, String targetLordName) {
        // The leader keeps its group id and lord name, awaits a decision and stays non-hostile
        // until activateAmbushAggression runs; null arguments become empty strings.
        this.ambushGroupId = ambushGroupId == null ? "" : ambushGroupId;
        this.field_6011.method_12778(AMBUSH_LEADER, true);
        this.field_6011.method_12778(AWAITING_AMBUSH_DECISION, true);
        this.field_6011.method_12778(TARGET_LORD_NAME, targetLordName == null ? "" : targetLordName);
        this.aggressionEnabled = false;
    }

    public void configureAmbushMember(String ambushGroupId) {
        // A member shares the group id but has no leader, awaiting or lord name state, so it never
        // offers dialogue.
        this.ambushGroupId = ambushGroupId == null ? "" : ambushGroupId;
        this.field_6011.method_12778(AMBUSH_LEADER, false);
        this.field_6011.method_12778(AWAITING_AMBUSH_DECISION, false);
        this.field_6011.method_12778(TARGET_LORD_NAME, "");
        this.aggressionEnabled = false;
    }

    public void configureQuestCamp(String questId, boolean leader) {
        this.questCampQuestId = questId == null ? "" : questId;
        this.field_6011.method_12778(QUEST_CAMP_LEADER, leader);
        // The awaiting flag copies leader, so only a leader offers dialogue and runs the proximity
        // check in method_5958.
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, leader);
        this.aggressionEnabled = false;
    }

    public void activateAmbushAggression(@Nullable class_1309 target) {
        // Both awaiting flags are cleared whatever the role; with a null target, method_5980 is
        // not called.
        this.field_6011.method_12778(AWAITING_AMBUSH_DECISION, false);
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, false);
        this.aggressionEnabled = true;
        if (target != null) {
            this.method_5980(target);
        }
    }

    public boolean isAmbushLeader() {
        return this.field_6011.method_12789(AMBUSH_LEADER);
    }

    public boolean isAwaitingAmbushDecision() {
        return this.field_6011.method_12789(AWAITING_AMBUSH_DECISION);
    }

    public boolean isQuestCampLeader() {
        return this.field_6011.method_12789(QUEST_CAMP_LEADER);
    }

    public boolean isAwaitingQuestCampDecision() {
        return this.field_6011.method_12789(AWAITING_QUEST_CAMP_DECISION);
    }

    public String getTargetLordName() {
        return this.field_6011.method_12789(TARGET_LORD_NAME);
    }

    public String getAmbushGroupId() {
        return ambushGroupId;
    }

    public String getQuestCampQuestId() {
        return questCampQuestId;
    }

    public void setAwaitingQuestCampDecision(boolean awaiting) {
        // Outside code can pause or resume a leader's decision state; while it is false, both the
        // proximity check and the dialogue stop for that leader.
        this.field_6011.method_12778(AWAITING_QUEST_CAMP_DECISION, awaiting);
    }

    /**
     * Shared picker for the four armor arrays: method_43048 over the array length selects the
     * index.
     */
    private class_1792 randomArmorPiece(class_1792[] items) {
        return items[this.method_59922().method_43048(items.length)];
    }
}
