package trep.got.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5132;

import trep.got.character.NpcAppearanceProfile;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.registry.GotVillages;
import trep.got.troop.CommanderActionType;
import trep.got.troop.GotTroops;
import trep.got.troop.PartyFormationType;

/**
 * Base for the kingdom NPCs that live in castles and villages: castle NPC identity, appearance,
 * marriage state and party orders for a married companion, ambient social behaviour (talks,
 * greetings, market and road walks, going home at night) and alerts against hostile players.
 * What clients draw or show in dialogue sits in tracked data; the rest is server-side and saved to
 * NBT under "gotmod." keys.
 */
public abstract class AbstractKingdomNpcEntity extends AbstractDialogueHumanoidEntity {
    /**
     * Tracked values are what clients see. They are read both for rendering and for the talk and
     * marriage state.
     */
    private static final class_2940<String> MARRIED_PLAYER_UUID = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> INDEPENDENT_MARRIAGE_NPC = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> NOBLE_SPOUSE = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MARRIAGE_PARTY_COMPANION = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Long> BABY_COOLDOWN_UNLOCK_DAY = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_39965);
    private static final class_2940<String> APPEARANCE_GENDER = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> APPEARANCE_SKIN = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> APPEARANCE_HAIR = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> APPEARANCE_CLOTHES = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13327);
    /**
     * A world-time tick. The NPC counts as talking while the world time is below it, on either
     * side.
     */
    private static final class_2940<Long> NPC_TALKING_UNTIL = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_39965);
    private static final class_2940<Integer> NPC_TALK_VARIANT = class_2945.method_12791(AbstractKingdomNpcEntity.class, class_2943.field_13327);

    private static final String CASTLE_NPC_ID_KEY = "gotmod.castle_npc_id";
    private static final String MARRIED_PLAYER_UUID_KEY = "gotmod.married_player_uuid";
    private static final String MARRIED_PLAYER_NAME_KEY = "gotmod.married_player_name";
    private static final String INDEPENDENT_MARRIAGE_NPC_KEY = "gotmod.independent_marriage_npc";
    private static final String NOBLE_SPOUSE_KEY = "gotmod.noble_spouse";
    private static final String MARRIAGE_PARTY_COMPANION_KEY = "gotmod.marriage_party_companion";
    private static final String BABY_COOLDOWN_UNLOCK_DAY_KEY = "gotmod.baby_cooldown_unlock_day";
    private static final String NPC_APPEARANCE_KEY = "gotmod.npc_appearance";
    private static final String PARTY_COMMAND_TYPE_KEY = "gotmod.party_command_type";
    private static final String PARTY_COMMAND_TARGET_KEY = "gotmod.party_command_target";
    private static final String PARTY_COMMAND_ORIGIN_KEY = "gotmod.party_command_origin";
    private static final String PARTY_FORMATION_TYPE_KEY = "gotmod.party_formation_type";
    private static final String PARTY_TARGET_ENTITY_UUID_KEY = "gotmod.party_target_entity_uuid";
    private static final String PARTY_TARGET_GATE_POS_KEY = "gotmod.party_target_gate_pos";
    private static final String PARTY_COMMAND_FACING_YAW_KEY = "gotmod.party_command_facing_yaw";

    /**
     * A player may be greeted by the same NPC again only after five minutes.
     */
    private static final long PLAYER_GREETING_COOLDOWN_TICKS = 6000L;
    /**
     * Being hurt by a player alerts the NPC against that player for one minute.
     */
    private static final long HURT_ALERT_TICKS = 1200L;
    /**
     * Ranges are compared against squared distances, so 16 blocks means 256.
     */
    private static final double ALERT_FLEE_RANGE = 16.0D;
    private static final double ALERT_FLEE_DISTANCE = 10.0D;
    private static final double COMPANION_MELEE_RANGE = 3.0D;
    private static final double COMPANION_SLOT_REACHED = 0.85D;

    private String castleNpcId = "";
    private String marriedPlayerName = "";
    private CommanderActionType partyCommandType = CommanderActionType.RECALL;
    private class_2338 partyCommandTarget;
    private class_2338 partyCommandOrigin;
    private PartyFormationType partyFormationType = PartyFormationType.LINE;
    private UUID partyTargetEntityUuid;
    private class_2338 partyTargetGatePos;
    private float partyCommandFacingYaw;
    /**
     * Progress handed to and returned from PartyTroopEntity.tickGateBreach. It is reset whenever
     * the gate target changes.
     */
    private int partyGateBreakWork;
    private UUID socialPartnerUuid;
    /**
     * Only binding while socialPartnerUuid is set and the world time is below this tick.
     */
    private long socialReservedUntil;
    /**
     * Pruned only when a new greeting starts, so entries may outlive their cooldown until then.
     */
    private final Map<UUID, Long> greetedPlayersUntil = new HashMap<>();
    private UUID alertTargetUuid;
    private long alertUntilTick;

    protected AbstractKingdomNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public static class_5132.class_5133 createKingdomNpcAttributes() {
        return AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Strings default to "" and the appearance to EMPTY's values, so nothing tracked is null.
        builder.method_56912(MARRIED_PLAYER_UUID, "");
        builder.method_56912(INDEPENDENT_MARRIAGE_NPC, false);
        builder.method_56912(NOBLE_SPOUSE, false);
        builder.method_56912(MARRIAGE_PARTY_COMPANION, false);
        builder.method_56912(BABY_COOLDOWN_UNLOCK_DAY, 0L);
        builder.method_56912(APPEARANCE_GENDER, NpcAppearanceProfile.EMPTY.gender());
        builder.method_56912(APPEARANCE_SKIN, NpcAppearanceProfile.EMPTY.skinVariant());
        builder.method_56912(APPEARANCE_HAIR, NpcAppearanceProfile.EMPTY.hairVariant());
        builder.method_56912(APPEARANCE_CLOTHES, NpcAppearanceProfile.EMPTY.clothesVariant());
        builder.method_56912(NPC_TALKING_UNTIL, 0L);
        builder.method_56912(NPC_TALK_VARIANT, 0);
    }

    @Override
    protected void method_5959() {
        super.method_5959();
        // These outrank the point-of-interest wander at 7: greeting first, then, for everyone but
        // guards, going home at night, a talk, and the market or road walks. Guards keep their
        // post and chat through their patrol goal instead.
        this.field_6201.method_6277(4, new KingdomNpcPlayerGreetingGoal(this));
        if (this instanceof AbstractKingdomGuardNpcEntity) {
            return;
        }
        this.field_6201.method_6277(3, new KingdomNpcNightHomeGoal(this));
        this.field_6201.method_6277(5, new KingdomNpcConversationGoal(this));
        this.field_6201.method_6277(6, new KingdomNpcVisitMarketGoal(this));
        this.field_6201.method_6277(6, new KingdomNpcCastleRoadWanderGoal(this));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Alerts and companion orders run on the server only.
        if (this.method_37908().method_8608() || !(this.method_37908() instanceof class_3218 world)) {
            return;
        }

        // Runs before the companion orders, so an ended alert clears the target first.
        this.tickAlert(world);
        this.tickMarriageCompanion(world);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.CIVILIAN;
    }

    public String getCastleNpcId() {
        return this.castleNpcId;
    }

    public void setCastleNpcId(String castleNpcId) {
        this.castleNpcId = castleNpcId == null ? "" : castleNpcId;
    }

    /**
     * The id relations, quests and marriages are keyed by; for castle and village NPCs it is the
     * castle NPC id, blank while none is assigned.
     */
    public String getPersistentNpcId() {
        return this.getCastleNpcId();
    }

    public NpcAppearanceProfile getNpcAppearance() {
        return new NpcAppearanceProfile(
                this.field_6011.method_12789(APPEARANCE_GENDER),
                this.field_6011.method_12789(APPEARANCE_SKIN),
                this.field_6011.method_12789(APPEARANCE_HAIR),
                this.field_6011.method_12789(APPEARANCE_CLOTHES)
        );
    }

    public void setNpcAppearance(NpcAppearanceProfile appearance) {
        NpcAppearanceProfile resolved = appearance == null ? NpcAppearanceProfile.EMPTY : appearance;
        this.field_6011.method_12778(APPEARANCE_GENDER, resolved.gender());
        this.field_6011.method_12778(APPEARANCE_SKIN, resolved.skinVariant());
        this.field_6011.method_12778(APPEARANCE_HAIR, resolved.hairVariant());
        this.field_6011.method_12778(APPEARANCE_CLOTHES, resolved.clothesVariant());
    }

    public String getMarriedPlayerUuid() {
        return this.field_6011.method_12789(MARRIED_PLAYER_UUID);
    }

    public void setMarriedPlayerUuid(String marriedPlayerUuid) {
        String previousOwner = this.getMarriedPlayerUuid();
        this.field_6011.method_12778(MARRIED_PLAYER_UUID, marriedPlayerUuid == null ? "" : marriedPlayerUuid);
        // The companion flag is unchanged here, so it serves as both the previous and the current
        // flag.
        this.notifyCompanionMembership(previousOwner, this.isMarriagePartyCompanion());
    }

    public void setMarriedPlayerName(String marriedPlayerName) {
        this.marriedPlayerName = marriedPlayerName == null ? "" : marriedPlayerName;
    }

    public boolean isMarriedToPlayer() {
        return !this.getMarriedPlayerUuid().isBlank();
    }

    public boolean isIndependentMarriageNpc() {
        return this.field_6011.method_12789(INDEPENDENT_MARRIAGE_NPC);
    }

    public void setIndependentMarriageNpc(boolean independentMarriageNpc) {
        this.field_6011.method_12778(INDEPENDENT_MARRIAGE_NPC, independentMarriageNpc);
    }

    public boolean isNobleSpouse() {
        return this.field_6011.method_12789(NOBLE_SPOUSE);
    }

    public void setNobleSpouse(boolean nobleSpouse) {
        this.field_6011.method_12778(NOBLE_SPOUSE, nobleSpouse);
    }

    public boolean isMarriagePartyCompanion() {
        return this.field_6011.method_12789(MARRIAGE_PARTY_COMPANION);
    }

    public void setMarriagePartyCompanion(boolean marriagePartyCompanion) {
        boolean previousCompanion = this.isMarriagePartyCompanion();
        this.field_6011.method_12778(MARRIAGE_PARTY_COMPANION, marriagePartyCompanion);
        // The owner is unchanged here, so it serves as both the previous and the current owner.
        this.notifyCompanionMembership(this.getMarriedPlayerUuid(), previousCompanion);
    }

    public long getBabyCooldownUnlockDay() {
        return this.field_6011.method_12789(BABY_COOLDOWN_UNLOCK_DAY);
    }

    public void setBabyCooldownUnlockDay(long babyCooldownUnlockDay) {
        // Negative days are clamped to 0, like the dynasty born day.
        this.field_6011.method_12778(BABY_COOLDOWN_UNLOCK_DAY, Math.max(0L, babyCooldownUnlockDay));
    }

    /**
     * Tells the companion formation cache when the owner or the companion flag changed, so a
     * cached snapshot moves the NPC to its new owner's slots. Server only; unchanged values send
     * nothing.
     */
    private void notifyCompanionMembership(String previousOwner, boolean previousCompanion) {
        String currentOwner = this.getMarriedPlayerUuid();
        boolean currentCompanion = this.isMarriagePartyCompanion();
        // Skipped while the entity has no world and on the client.
        if (this.method_37908() == null || this.method_37908().method_8608()
                || (previousOwner.equals(currentOwner) && previousCompanion == currentCompanion)) {
            return;
        }
        GotTroops.onMarriageCompanionMembershipChanged(this, previousOwner, previousCompanion, currentOwner, currentCompanion);
    }

    public void setPartyCommandType(CommanderActionType commandType) {
        // A null command is stored as MOVE.
        this.partyCommandType = commandType == null ? CommanderActionType.MOVE : commandType;
    }

    public void setPartyCommandTarget(class_2338 commandTarget) {
        this.partyCommandTarget = commandTarget == null ? null : commandTarget.method_10062();
    }

    public void setPartyCommandOrigin(class_2338 commandOrigin) {
        this.partyCommandOrigin = commandOrigin == null ? null : commandOrigin.method_10062();
    }

    public void setPartyFormationType(PartyFormationType formationType) {
        this.partyFormationType = formationType == null ? PartyFormationType.LINE : formationType;
    }

    public void setPartyTargetEntityUuid(UUID targetEntityUuid) {
        this.partyTargetEntityUuid = targetEntityUuid;
    }

    public void setPartyTargetGatePos(class_2338 targetGatePos) {
        this.partyTargetGatePos = targetGatePos == null ? null : targetGatePos.method_10062();
        // A new gate, or none, restarts the break progress from 0.
        this.partyGateBreakWork = 0;
    }

    public void setPartyCommandFacingYaw(float facingYaw) {
        this.partyCommandFacingYaw = facingYaw;
    }

    /**
     * Drops every party order back to a recall in line formation with no targets, and stops the
     * current path.
     */
    public void clearPartyCommandState() {
        this.partyCommandType = CommanderActionType.RECALL;
        this.partyCommandTarget = null;
        this.partyCommandOrigin = null;
        this.partyFormationType = PartyFormationType.LINE;
        this.partyTargetEntityUuid = null;
        this.partyTargetGatePos = null;
        this.partyGateBreakWork = 0;
        this.partyCommandFacingYaw = 0.0F;
        this.method_5942().method_6340();
    }

    /**
     * Free for a talk or a walk: alive, not in a dialogue, without a target or vehicle, not a party
     * companion, not talking, and any earlier reservation has run out.
     */
    public boolean canStartNpcSocialInteraction(long now) {
        return this.method_5805()
                && !this.isInDialogueScene()
                && this.method_5968() == null
                && !this.method_5765()
                && !this.isMarriagePartyCompanion()
                && !this.agob$isNpcTalking()
                && (this.socialPartnerUuid == null || now >= this.socialReservedUntil);
    }

    /**
     * Reserves this NPC for the partner until the given tick. Refused while a live reservation for
     * another partner stands; renewing one for the same partner is allowed.
     */
    public boolean reserveNpcSocialInteraction(AbstractKingdomNpcEntity partner, long reservedUntil) {
        if (partner == null || partner == this) {
            return false;
        }
        long now = this.method_37908().method_8510();
        // Renewing for the same partner may also shorten the reservation, since reservedUntil
        // replaces the old tick.
        if (this.socialPartnerUuid != null && now < this.socialReservedUntil && !this.socialPartnerUuid.equals(partner.method_5667())) {
            return false;
        }
        this.socialPartnerUuid = partner.method_5667();
        this.socialReservedUntil = reservedUntil;
        return true;
    }

    /**
     * Releases the reservation and ends the talk, but only when it is held for this partner; a
     * null partner releases whatever is held.
     */
    public void clearNpcSocialInteraction(AbstractKingdomNpcEntity partner) {
        // A call naming a different partner than the one held is ignored.
        if (partner != null && this.socialPartnerUuid != null && !this.socialPartnerUuid.equals(partner.method_5667())) {
            return;
        }
        this.socialPartnerUuid = null;
        this.socialReservedUntil = 0L;
        // Zeroing the tracked tick stops the talk animation on clients at once.
        this.field_6011.method_12778(NPC_TALKING_UNTIL, 0L);
    }

    /**
     * Talks with the partner until the given tick with one of the talk gesture variants; the
     * reservation is stretched to cover the whole talk.
     */
    public void startNpcTalking(AbstractKingdomNpcEntity partner, long talkUntil, int variant) {
        if (partner != null) {
            this.socialPartnerUuid = partner.method_5667();
            // A reservation is only ever lengthened here, never cut short by a shorter talk.
            this.socialReservedUntil = Math.max(this.socialReservedUntil, talkUntil);
        }
        // Negative variants are clamped to 0.
        this.field_6011.method_12778(NPC_TALK_VARIANT, Math.max(0, variant));
        this.field_6011.method_12778(NPC_TALKING_UNTIL, talkUntil);
        this.method_5942().method_6340();
    }

    public boolean agob$isNpcTalking() {
        // Without a world the NPC never counts as talking.
        return this.method_37908() != null && this.method_37908().method_8510() < this.field_6011.method_12789(NPC_TALKING_UNTIL);
    }

    public int agob$getNpcTalkAnimationVariant() {
        return this.field_6011.method_12789(NPC_TALK_VARIANT);
    }

    /**
     * A player can be greeted when the NPC is idle and has not greeted that player within the
     * cooldown; spectators and players this NPC is alerted against are never greeted.
     */
    public boolean canGreetPlayer(class_3222 player, long now) {
        if (player == null || player.method_7325() || this.isInDialogueScene() || this.method_5968() != null
                || this.isMarriagePartyCompanion() || this.agob$isNpcTalking()) {
            return false;
        }
        if (this.isAlertedAgainst(player.method_5667(), now)) {
            return false;
        }
        // A player with no entry is treated as due, since the default tick is 0.
        return this.greetedPlayersUntil.getOrDefault(player.method_5667(), 0L) <= now;
    }

    public void startPlayerGreeting(class_3222 player) {
        if (player == null) {
            return;
        }
        long now = this.method_37908().method_8510();
        // Expired entries are dropped here so the map only holds players still on cooldown.
        this.greetedPlayersUntil.values().removeIf(until -> until <= now);
        // For example, a greeting at tick 1000 blocks the next one for that player until tick
        // 7000.
        this.greetedPlayersUntil.put(player.method_5667(), now + PLAYER_GREETING_COOLDOWN_TICKS);
        this.method_5942().method_6340();
        this.agob$playHumanoidAnimation(NpcHumanoidAnimation.GREETING);
    }

    /**
     * Turns the NPC against the player until the given tick: a running dialogue with them ends,
     * social plans are dropped and the player becomes the target. Guards fight; everyone else runs
     * away while the player is near.
     */
    public void alertAgainst(class_3222 player, long untilTick) {
        if (player == null || this.method_37908().method_8608()) {
            return;
        }
        this.alertTargetUuid = player.method_5667();
        // Overwrites any earlier alert, including a longer one against another player.
        this.alertUntilTick = untilTick;
        this.endDialogue(player.method_5667());
        // A null partner releases any reservation, whoever holds it.
        this.clearNpcSocialInteraction(null);
        this.method_5980(player);
    }

    private boolean isAlertedAgainst(UUID playerUuid, long now) {
        return this.alertTargetUuid != null && this.alertTargetUuid.equals(playerUuid) && now < this.alertUntilTick;
    }

    private void tickAlert(class_3218 world) {
        if (this.alertTargetUuid == null) {
            return;
        }
        // The lookup is server-wide, so a player in another dimension is found and then ends the
        // alert through the world check.
        class_3222 player = world.method_8503().method_3760().method_14602(this.alertTargetUuid);
        // The alert ends on time, or once the player is gone, dead, elsewhere or spectating.
        if (world.method_8510() >= this.alertUntilTick || player == null || !player.method_5805()
                || player.method_37908() != world || player.method_7325()) {
            // Only clears the target if it is the alerted player, so a target the NPC chose itself
            // is kept.
            if (this.method_5968() != null && this.method_5968() == player) {
                this.method_5980(null);
            }
            this.alertTargetUuid = null;
            this.alertUntilTick = 0L;
            return;
        }
        if (this instanceof AbstractKingdomGuardNpcEntity) {
            // The melee goal may drop a target it cannot reach; the alert keeps renewing it.
            if (this.method_5968() == null) {
                this.method_5980(player);
            }
            return;
        }
        // Others repath away from the player once a second while the player is within 16 blocks.
        if (this.field_6012 % 20 == 0 && this.method_5858(player) <= ALERT_FLEE_RANGE * ALERT_FLEE_RANGE) {
            class_243 away = this.method_19538().method_1020(player.method_19538());
            class_243 direction = new class_243(away.field_1352, 0.0D, away.field_1350);
            // The NPC and player share a spot (under 0.01 blocks apart horizontally), so the NPC
            // flees along +x instead of normalizing a zero vector.
            if (direction.method_1027() < 1.0E-4D) {
                direction = new class_243(1.0D, 0.0D, 0.0D);
            }
            // The flee point is 10 blocks away horizontally at the NPC's current height.
            class_243 fleeTo = this.method_19538().method_1019(direction.method_1029().method_1021(ALERT_FLEE_DISTANCE));
            this.method_5942().method_6337(fleeTo.field_1352, fleeTo.field_1351, fleeTo.field_1350, 1.25D);
        }
    }

    /**
     * Carries out the owner's party orders every 8 ticks, like a deployed troop: hold on HALT,
     * keep the formation slot beside the owner on FOLLOW_ME, fight an ordered target, break an
     * ordered gate, fight a conflict enemy, and otherwise walk to the commanded position, striking
     * what stands on the path of a charge.
     */
    private void tickMarriageCompanion(class_3218 world) {
        // Orders are re-evaluated every 8 ticks, and never during a dialogue.
        if (!this.isMarriagePartyCompanion() || this.field_6012 % 8 != 0 || this.isInDialogueScene()) {
            return;
        }
        // A companion has no home point while it follows its party, so neither the
        // point-of-interest leash nor the wander goal pulls it off its slot.
        if (this.getPointOfInterest() != null) {
            this.setPointOfInterest(null);
        }
        // A blank or malformed UUID gives no owner, so the companion just stops.
        UUID ownerUuid = parseUuid(this.getMarriedPlayerUuid());
        class_3222 owner = ownerUuid == null ? null : world.method_8503().method_3760().method_14602(ownerUuid);
        if (owner == null || !owner.method_5805()) {
            this.method_5942().method_6340();
            return;
        }
        if (this.partyCommandType == CommanderActionType.HALT) {
            this.method_5942().method_6340();
            return;
        }
        if (this.partyCommandType == CommanderActionType.FOLLOW_ME) {
            // FOLLOW_ME is checked before any target or gate, so it overrides them.
            class_2338 slot = GotTroops.calculateMarriageCompanionFormationSlot(world, ownerUuid, this, owner.method_19538(), owner.method_36454(), this.partyFormationType);
            // A loose formation walks slightly faster (1.05 instead of 1.0).
            this.moveToPartySlot(class_243.method_24955(slot), this.partyFormationType == PartyFormationType.LOOSE ? 1.05D : 1.0D);
            return;
        }
        if (this.partyTargetEntityUuid != null) {
            class_1297 explicitTarget = world.method_14190(this.partyTargetEntityUuid);
            // A target that is gone or dead is dropped, and the next order applies on this tick.
            if (explicitTarget instanceof class_1309 living && living.method_5805()) {
                this.fightPartyTarget(living);
                return;
            }
            // The order falls through to the gate and then the other checks on this same tick.
            this.partyTargetEntityUuid = null;
        }
        if (this.partyTargetGatePos != null) {
            // A marriage has one companion: it stands in the middle lane before the gate (unit 2's).
            this.partyGateBreakWork = PartyTroopEntity.tickGateBreach(world, this, this.partyTargetGatePos,
                    PartyTroopEntity.gateBreachStandPos(this.partyTargetGatePos, this.partyCommandFacingYaw, 2), this.partyGateBreakWork, 1.1D);
            // A negative result ends the breach, and the companion moves on to the next order.
            if (this.partyGateBreakWork >= 0) {
                return;
            }
            this.partyGateBreakWork = 0;
            this.partyTargetGatePos = null;
        }
        class_1309 conflictTarget = GotTroops.findPlayerConflictTarget(world, ownerUuid, this);
        if (conflictTarget != null) {
            this.fightPartyTarget(conflictTarget);
            return;
        }
        if (this.partyCommandTarget == null) {
            this.method_5942().method_6340();
            return;
        }
        class_243 target = class_243.method_24955(this.partyCommandTarget);
        // The charge target is searched only while the path is held. The companion keeps walking
        // to the target point in any case.
        class_1309 charged = this.partyCommandType == CommanderActionType.CHARGE && PartyTroopEntity.shouldHoldChargePath(this, this.partyCommandOrigin, target)
                ? PartyTroopEntity.findChargeTarget(world, this, owner, this.partyCommandOrigin, target)
                : null;
        if (charged != null && this.method_5858(charged) <= COMPANION_MELEE_RANGE * COMPANION_MELEE_RANGE) {
            // Strikes within 3 blocks without stopping, then still walks on below.
            this.method_6121(charged);
        }
        this.moveToPartySlot(target, 1.0D);
    }

    private void fightPartyTarget(class_1309 target) {
        if (this.method_5858(target) <= COMPANION_MELEE_RANGE * COMPANION_MELEE_RANGE) {
            this.method_5942().method_6340();
            // Faces the target with 30-degree turn limits before striking.
            this.method_5988().method_6226(target, 30.0F, 30.0F);
            this.method_6121(target);
            return;
        }
        this.method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), 1.1D);
    }

    private void moveToPartySlot(class_243 target, double speed) {
        // A slot counts as reached within 0.85 blocks (0.7225 squared), which stops the path
        // there.
        if (this.method_5707(target) > COMPANION_SLOT_REACHED * COMPANION_SLOT_REACHED) {
            this.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350, speed);
        } else {
            this.method_5942().method_6340();
        }
    }

    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // A companion takes no damage from its own party, like a deployed troop.
        if (this.isMarriagePartyCompanion()
                && (GotTroops.areAlliedPartyEntities(source.method_5529(), this) || GotTroops.areAlliedPartyEntities(source.method_5526(), this))) {
            return false;
        }
        boolean damaged = super.method_5643(source, amount);
        if (damaged && this.method_37908() instanceof class_3218 world && source.method_5529() instanceof class_3222 player) {
            long alertUntil = world.method_8510() + HURT_ALERT_TICKS;
            // A longer alert already running against the same player is kept as it is.
            if (!(player.method_5667().equals(this.alertTargetUuid) && this.alertUntilTick >= alertUntil)) {
                this.alertAgainst(player, alertUntil);
            }
            // Reported on every damaging hit by a player, even when the alert is left unchanged.
            GotVillages.onVillageNpcHurt(world, this, player);
        }
        return damaged;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        // Reputation and village bookkeeping run before the base death handling, while the NPC
        // still carries its castle and identity.
        if (this.method_37908() instanceof class_3218 world) {
            // A non-living killer, or none, is passed as null.
            ReputationExperienceService.onNpcKilled(this, damageSource.method_5529() instanceof class_1309 attacker ? attacker : null);
            GotVillages.onVillageNpcKilled(world, this);
        }
        super.method_6078(damageSource);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582(CASTLE_NPC_ID_KEY, this.castleNpcId);
        nbt.method_10582(MARRIED_PLAYER_UUID_KEY, this.getMarriedPlayerUuid());
        nbt.method_10582(MARRIED_PLAYER_NAME_KEY, this.marriedPlayerName);
        nbt.method_10556(INDEPENDENT_MARRIAGE_NPC_KEY, this.isIndependentMarriageNpc());
        nbt.method_10556(NOBLE_SPOUSE_KEY, this.isNobleSpouse());
        nbt.method_10556(MARRIAGE_PARTY_COMPANION_KEY, this.isMarriagePartyCompanion());
        nbt.method_10544(BABY_COOLDOWN_UNLOCK_DAY_KEY, this.getBabyCooldownUnlockDay());
        nbt.method_10566(NPC_APPEARANCE_KEY, this.getNpcAppearance().toNbt());
        nbt.method_10582(PARTY_COMMAND_TYPE_KEY, this.partyCommandType.id());
        nbt.method_10582(PARTY_FORMATION_TYPE_KEY, this.partyFormationType.id());
        // Positions are stored as packed longs. Absent keys mean no target.
        if (this.partyCommandTarget != null) nbt.method_10544(PARTY_COMMAND_TARGET_KEY, this.partyCommandTarget.method_10063());
        if (this.partyCommandOrigin != null) nbt.method_10544(PARTY_COMMAND_ORIGIN_KEY, this.partyCommandOrigin.method_10063());
        if (this.partyTargetEntityUuid != null) nbt.method_25927(PARTY_TARGET_ENTITY_UUID_KEY, this.partyTargetEntityUuid);
        if (this.partyTargetGatePos != null) nbt.method_10544(PARTY_TARGET_GATE_POS_KEY, this.partyTargetGatePos.method_10063());
        nbt.method_10548(PARTY_COMMAND_FACING_YAW_KEY, this.partyCommandFacingYaw);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Missing keys read as "", false and 0, which are the defaults, so older saves load as
        // unmarried NPCs without an id.
        this.setCastleNpcId(nbt.method_10558(CASTLE_NPC_ID_KEY));
        // Loading goes through the setters, so on the server a loaded owner or companion flag
        // notifies the formation cache too.
        this.setMarriedPlayerUuid(nbt.method_10558(MARRIED_PLAYER_UUID_KEY));
        this.setMarriedPlayerName(nbt.method_10558(MARRIED_PLAYER_NAME_KEY));
        this.setIndependentMarriageNpc(nbt.method_10577(INDEPENDENT_MARRIAGE_NPC_KEY));
        this.setNobleSpouse(nbt.method_10577(NOBLE_SPOUSE_KEY));
        this.setMarriagePartyCompanion(nbt.method_10577(MARRIAGE_PARTY_COMPANION_KEY));
        this.setBabyCooldownUnlockDay(nbt.method_10537(BABY_COOLDOWN_UNLOCK_DAY_KEY));
        this.setNpcAppearance(NpcAppearanceProfile.fromNbt(nbt.method_10562(NPC_APPEARANCE_KEY)));
        // A missing key keeps the current value, which is RECALL or LINE on a fresh entity.
        if (nbt.method_10545(PARTY_COMMAND_TYPE_KEY)) this.partyCommandType = CommanderActionType.byId(nbt.method_10558(PARTY_COMMAND_TYPE_KEY));
        if (nbt.method_10545(PARTY_FORMATION_TYPE_KEY)) this.partyFormationType = PartyFormationType.byId(nbt.method_10558(PARTY_FORMATION_TYPE_KEY));
        this.partyCommandTarget = nbt.method_10545(PARTY_COMMAND_TARGET_KEY) ? class_2338.method_10092(nbt.method_10537(PARTY_COMMAND_TARGET_KEY)) : null;
        this.partyCommandOrigin = nbt.method_10545(PARTY_COMMAND_ORIGIN_KEY) ? class_2338.method_10092(nbt.method_10537(PARTY_COMMAND_ORIGIN_KEY)) : null;
        this.partyTargetEntityUuid = nbt.method_25928(PARTY_TARGET_ENTITY_UUID_KEY) ? nbt.method_25926(PARTY_TARGET_ENTITY_UUID_KEY) : null;
        this.partyTargetGatePos = nbt.method_10545(PARTY_TARGET_GATE_POS_KEY) ? class_2338.method_10092(nbt.method_10537(PARTY_TARGET_GATE_POS_KEY)) : null;
        // A missing yaw reads as 0.
        this.partyCommandFacingYaw = nbt.method_10583(PARTY_COMMAND_FACING_YAW_KEY);
    }
}
