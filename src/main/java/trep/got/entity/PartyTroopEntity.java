/*
 * Drives one player-owned party troop on the server. Every eighth tick it looks up its online
 * owner and picks one action by priority: halt, then follow the owner, then an ordered entity
 * target, then a gate column to break, then player conflicts, then castle battle targets, and last
 * charging along the command path or walking to its command slot. Callers set the command fields
 * through the setters, and those fields are saved to and restored from NBT. Gate work and the two
 * 16-tick caches live only in memory. Movement and stopping act on the ridden PartyHorseEntity
 * when there is one, and the static charge and gate helpers take the member as a parameter so
 * other mobs can reuse them.
 */
package trep.got.entity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1743;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3532;

import trep.got.block.GateFenceBlock;
import trep.got.item.BowCombatHelper;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.troop.CommanderActionType;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopUnitType;
import trep.got.troop.GotTroops;
import trep.got.troop.PartyFormationType;

/**
 * One spawned member of a player's troop party.
 */
public final class PartyTroopEntity extends DynamicTroopEntity {
    /**
     * NBT keys for the persisted command state; gateBreakWork and the cache fields have no key, so
     * they start fresh after a reload.
     */
    private static final String OWNER_UUID_KEY = "gotmod.party_owner_uuid";
    private static final String UNIT_ID_KEY = "gotmod.party_unit_id";
    private static final String COMMAND_TYPE_KEY = "gotmod.command_type";
    private static final String COMMAND_TARGET_KEY = "gotmod.command_target";
    private static final String COMMAND_ORIGIN_KEY = "gotmod.command_origin";
    private static final String FORMATION_TYPE_KEY = "gotmod.formation_type";
    private static final String TARGET_ENTITY_UUID_KEY = "gotmod.target_entity_uuid";
    private static final String TARGET_GATE_POS_KEY = "gotmod.target_gate_pos";
    private static final String COMMAND_FACING_YAW_KEY = "gotmod.command_facing_yaw";
    /**
     * A charge candidate must be within 8 blocks of the member, and melee troops only chase a
     * charge target that lies within this range.
     */
    private static final double CHARGE_ATTACK_RANGE = 8.0D;
    /**
     * Charge engagement is kept only while the member stays within 4 blocks of the
     * origin-to-banner segment; farther out it just walks to its slot.
     */
    private static final double CHARGE_PATH_MAX_DRIFT = 4.0D;
    /**
     * Work needed to break a gate column; at 6 work per swing (see gateBreakWorkPerTick) that
     * takes 4 swings.
     */
    private static final int GATE_BREAK_BASE_WORK = 24;
    /**
     * A member closer than 1.35 blocks to its stand position stops and swings; one farther away
     * keeps walking.
     */
    private static final double GATE_BREAK_REACH = 1.35D;

    private UUID ownerUuid;
    /**
     * Stays -1 until assigned; gateBreachStandPos puts a negative id in row 0, and floorMod places
     * -1 in lane 2.
     */
    private int unitId = -1;
    /**
     * Starts as RECALL, but setCommandType maps null to MOVE rather than back to this default.
     */
    private CommanderActionType commandType = CommanderActionType.RECALL;
    private class_2338 commandTarget;
    private class_2338 commandOrigin;
    private PartyFormationType formationType = PartyFormationType.LINE;
    private UUID targetEntityUuid;
    private class_2338 targetGatePos;
    private float commandFacingYaw;
    /**
     * Accumulated work against targetGatePos; it resets to 0 when the gate target is set, when the
     * column breaks and when the gate block is gone.
     */
    private int gateBreakWork;
    /**
     * Castle battle target and the age at which it was looked up; -1 means it has never been
     * looked up.
     */
    private class_1309 cachedInvasionTarget;
    private int invasionTargetCacheTick = -1;
    /**
     * Line-of-fire result, the age it was computed at and the target it was computed for; a
     * different target forces a rescan.
     */
    private boolean cachedAllyInLineOfFire;
    private int allyLineOfFireCacheTick = -1;
    private class_1309 allyLineOfFireTarget;

    public PartyTroopEntity(class_1299<? extends PartyTroopEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /** @return UUID of the owning player */
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /** Sets the owning player UUID. */
    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    /**
     * Returns the unit slot ID for formation positioning. -1 if not yet set.
     */
    public int getUnitId() {
        return unitId;
    }

    /**
     * Sets the unit ID, which determines the troop's position in the formation.
     */
    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    /**
     * Handles interaction from a player.
     *
     * <p>When the owning player interacts with this troop, it stops moving and plays a humanoid
     * animation for visual feedback.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the client it reports success without acting, so only the server handles the
        // interaction.
        if (method_37908().method_8608()) return class_1269.field_5812;
        if (!(player instanceof class_3222 serverPlayer)) {
            return super.method_5992(player, hand);
        }
        // Only the owner freezes the troop; any other player gets the inherited interaction.
        if (ownerUuid != null && ownerUuid.equals(serverPlayer.method_5667())) {
            method_5942().method_6340();
            agob$playHumanoidAnimation(3);
            return class_1269.field_5812;
        }
        return super.method_5992(player, hand);
    }

    public CommanderActionType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommanderActionType commandType) {
        this.commandType = commandType == null ? CommanderActionType.MOVE : commandType;
    }

    public class_2338 getCommandTarget() {
        return commandTarget;
    }

    public void setCommandTarget(class_2338 commandTarget) {
        // The target is stored as an immutable copy, so a mutable position passed in cannot later
        // move the command target.
        this.commandTarget = commandTarget == null ? null : commandTarget.method_10062();
    }

    public class_2338 getCommandOrigin() {
        return commandOrigin;
    }

    public void setCommandOrigin(class_2338 commandOrigin) {
        this.commandOrigin = commandOrigin == null ? null : commandOrigin.method_10062();
    }

    public PartyFormationType getFormationType() {
        return formationType;
    }

    public void setFormationType(PartyFormationType formationType) {
        this.formationType = formationType == null ? PartyFormationType.LINE : formationType;
    }

    /** @return UUID of the target entity, or null for non-targeted commands */
    public UUID getTargetEntityUuid() {
        return targetEntityUuid;
    }

    /** Sets the entity UUID this troop should attack. */
    public void setTargetEntityUuid(UUID targetEntityUuid) {
        this.targetEntityUuid = targetEntityUuid;
    }

    public float getCommandFacingYaw() {
        return commandFacingYaw;
    }

    public void setCommandFacingYaw(float commandFacingYaw) {
        this.commandFacingYaw = commandFacingYaw;
    }

    /** @return position of the target gate fence column, or null if not gate-targeted */
    public class_2338 getTargetGatePos() {
        return targetGatePos;
    }

    /**
     * Sets the target gate fence column position for gate-breaking behavior.
     * Resets the work counter so breaking starts over.
     */
    public void setTargetGatePos(class_2338 targetGatePos) {
        this.targetGatePos = targetGatePos == null ? null : targetGatePos.method_10062();
        this.gateBreakWork = 0;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Command logic runs only on the server, and only on ticks where the age is a multiple of
        // 8, giving one decision every 8 ticks.
        if (!(method_37908() instanceof class_3218 world)) return;
        if (field_6012 % 8 != 0) {
            return;
        }
        if (isInDialogueScene()) return;
        class_3222 owner = getOwner(world);
        // With the owner offline or dead, it returns before touching navigation, so any path
        // already started continues.
        if (owner == null || !owner.method_5805()) return;
        // HALT stops both the troop and its horse on every decision tick, overriding every target
        // handled below.
        if (commandType == CommanderActionType.HALT) {
            method_5942().method_6340();
            if (method_5854() instanceof PartyHorseEntity horse) horse.method_5942().method_6340();
            return;
        }
        // Every command except FOLLOW_ME needs a target position; without one the troop stands
        // still.
        if (commandTarget == null && commandType != CommanderActionType.FOLLOW_ME) {
            method_5942().method_6340();
            return;
        }

        DynamicTroopDefinition definition = getTroopDefinition();
        if (definition == null) return;
        if (commandType == CommanderActionType.FOLLOW_ME) {
            // FOLLOW_ME rebuilds the slot each time from the owner's current position and yaw, so
            // the formation moves and turns with the owner.
            class_2338 slot = GotTroops.calculateTargetFormationSlot(world, ownerUuid, unitId, owner.method_19538(), owner.method_36454(), formationType);
            moveToCommandSlot(class_243.method_24955(slot), formationMoveSpeed(definition));
            return;
        }
        // An ordered entity target takes precedence over gate, combat and charge handling. When it
        // is missing or dead, the UUID is cleared and the checks below run in the same tick.
        if (targetEntityUuid != null) {
            class_1297 explicitTarget = world.method_14190(targetEntityUuid);
            if (explicitTarget == null || !explicitTarget.method_5805()) {
                targetEntityUuid = null;
            } else {
                tickExplicitTarget(world, explicitTarget, definition);
                return;
            }
        }
        // A false return means the block is no longer a gate fence, so the crack overlay is
        // cleared and the gate target dropped.
        if (targetGatePos != null) {
            if (tickGateTarget(world, definition)) {
                return;
            }
            clearGateBreakOverlay(world);
            targetGatePos = null;
        }

        // Player conflicts are checked before castle battle targets, and both send the troop
        // straight at the target and away from its slot.
        class_1309 player = GotTroops.findPlayerConflictTarget(world, ownerUuid, this);
        if (player != null) {
            tickCombatTarget(world, player, definition);
            return;
        }

        class_1309 battleTarget = findInvasionTarget(world);
        if (battleTarget != null) {
            tickCombatTarget(world, battleTarget, definition);
            return;
        }

        class_243 target = class_243.method_24955(commandTarget);
        double moveSpeed = formationMoveSpeed(definition);
        // During a charge, while the troop is healthy and near the path, it engages the nearest
        // enemy on the path. Archers and melee troops within striking range attack and still walk
        // to the slot. A melee troop within 8 blocks but out of reach chases the enemy instead.
        if (commandType == CommanderActionType.CHARGE && shouldHoldChargePath(this, commandOrigin, target)) {
            class_1309 charged = findChargeTarget(world, this, owner, commandOrigin, target);
            if (charged != null) {
                double distanceSq = method_5858(charged);
                if (definition.unitType() == DynamicTroopUnitType.ARCHER) {
                    // Archers shoot at up to 14 blocks when no ally blocks the line and the age
                    // lines up with the attack interval from BowCombatHelper.
                    if (distanceSq <= 14.0D * 14.0D && !hasAllyInLineOfFire(world, charged)
                            && field_6012 % BowCombatHelper.getAttackIntervalTicks(method_6118(class_1304.field_6173), 12) == 0) {
                        shootAt(charged);
                    }
                } else if (distanceSq <= 3.0D * 3.0D && field_6012 % 8 == 0) {
                    method_6121(charged);
                } else if (distanceSq <= CHARGE_ATTACK_RANGE * CHARGE_ATTACK_RANGE) {
                    moveTowards(charged.method_19538(), chargePursuitSpeed(definition));
                    return;
                }
            }
        }
        moveToCommandSlot(target, moveSpeed);
    }

    /**
     * Unlike the charge branch, this never returns to the slot. An archer that cannot shoot this
     * tick (too far, blocked by an ally or off interval) closes in, and a melee troop chases until
     * it is within 3 blocks (distance squared 9).
     */
    private void tickCombatTarget(class_3218 world, class_1309 target, DynamicTroopDefinition definition) {
        double distanceSq = method_5858(target);
        if (definition.unitType() == DynamicTroopUnitType.ARCHER) {
            if (distanceSq <= 14.0D * 14.0D && !hasAllyInLineOfFire(world, target)
                    && field_6012 % BowCombatHelper.getAttackIntervalTicks(method_6118(class_1304.field_6173), 12) == 0) {
                shootAt(target);
            } else {
                moveTowards(target.method_19538(), chargePursuitSpeed(definition));
            }
        } else if (distanceSq <= 3.0D * 3.0D && field_6012 % 8 == 0) {
            method_6121(target);
        } else {
            moveTowards(target.method_19538(), chargePursuitSpeed(definition));
        }
    }

    private void moveToCommandSlot(class_243 target, double moveSpeed) {
        // The troop paths to the slot unless it is within 0.85 blocks of it (squared 0.7225);
        // inside that range it and its horse stop.
        if (method_5707(target) > 0.85D * 0.85D) {
            moveTowards(target, moveSpeed);
        } else {
            method_5942().method_6340();
            if (method_5854() instanceof PartyHorseEntity horse) horse.method_5942().method_6340();
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        class_1297 attacker = source.method_5529();
        class_1297 sourceEntity = source.method_5526();
        // Damage is refused and reported as not applied when either the causing entity or the
        // direct source, such as a projectile, is an allied party entity.
        if (GotTroops.areAlliedPartyEntities(attacker, this) || GotTroops.areAlliedPartyEntities(sourceEntity, this)) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        if (!method_37908().method_8608()) {
            // On the server, the ridden PartyHorseEntity is removed along with the rider, and
            // GotTroops is told before the inherited death handling runs.
            if (method_5854() instanceof PartyHorseEntity horse) horse.method_31472();
            GotTroops.onPartyTroopKilled(this);
        }
        super.method_6078(damageSource);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Positions are written as packed longs; optional fields that are null get no key.
        if (ownerUuid != null) nbt.method_25927(OWNER_UUID_KEY, ownerUuid);
        nbt.method_10569(UNIT_ID_KEY, unitId);
        nbt.method_10582(COMMAND_TYPE_KEY, commandType.id());
        nbt.method_10582(FORMATION_TYPE_KEY, formationType.id());
        if (commandTarget != null) nbt.method_10544(COMMAND_TARGET_KEY, commandTarget.method_10063());
        if (commandOrigin != null) nbt.method_10544(COMMAND_ORIGIN_KEY, commandOrigin.method_10063());
        if (targetEntityUuid != null) nbt.method_25927(TARGET_ENTITY_UUID_KEY, targetEntityUuid);
        if (targetGatePos != null) nbt.method_10544(TARGET_GATE_POS_KEY, targetGatePos.method_10063());
        nbt.method_10548(COMMAND_FACING_YAW_KEY, commandFacingYaw);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Only keys that are present overwrite fields, so missing entries keep the defaults set at
        // construction.
        if (nbt.method_25928(OWNER_UUID_KEY)) ownerUuid = nbt.method_25926(OWNER_UUID_KEY);
        if (nbt.method_10545(UNIT_ID_KEY)) unitId = nbt.method_10550(UNIT_ID_KEY);
        if (nbt.method_10545(COMMAND_TYPE_KEY)) commandType = CommanderActionType.byId(nbt.method_10558(COMMAND_TYPE_KEY));
        if (nbt.method_10545(FORMATION_TYPE_KEY)) formationType = PartyFormationType.byId(nbt.method_10558(FORMATION_TYPE_KEY));
        if (nbt.method_10545(COMMAND_TARGET_KEY)) commandTarget = class_2338.method_10092(nbt.method_10537(COMMAND_TARGET_KEY));
        if (nbt.method_10545(COMMAND_ORIGIN_KEY)) commandOrigin = class_2338.method_10092(nbt.method_10537(COMMAND_ORIGIN_KEY));
        if (nbt.method_25928(TARGET_ENTITY_UUID_KEY)) targetEntityUuid = nbt.method_25926(TARGET_ENTITY_UUID_KEY);
        if (nbt.method_10545(TARGET_GATE_POS_KEY)) targetGatePos = class_2338.method_10092(nbt.method_10537(TARGET_GATE_POS_KEY));
        if (nbt.method_10545(COMMAND_FACING_YAW_KEY)) commandFacingYaw = nbt.method_10583(COMMAND_FACING_YAW_KEY);
    }

    private class_3222 getOwner(class_3218 world) {
        // The owner is resolved among online players through the server's player list; the result
        // is null when there is no owner UUID or the owner is offline.
        return ownerUuid == null ? null : world.method_8503().method_3760().method_14602(ownerUuid);
    }

    /** Shared with the marriage companions, which charge from their command origin the same way. */
    static class_1309 findChargeTarget(class_3218 world, class_1308 member, class_3222 owner, class_2338 commandOrigin, class_243 bannerTarget) {
        // The search box is the member's box stretched along the vector to the banner, then grown
        // by 8 horizontally and 4 vertically. Candidates must be alive, not the owner or the
        // member, not allied, not class_1531 and inside the charge path, and the nearest one wins.
        class_238 box = member.method_5829().method_18804(bannerTarget.method_1020(member.method_19538())).method_1009(8.0D, 4.0D, 8.0D);
        return world.method_8390(class_1309.class, box, entity -> entity.method_5805() && entity != owner && entity != member && !GotTroops.areAlliedPartyEntities(member, entity) && !(entity instanceof class_1531) && isWithinChargePath(member, commandOrigin, entity, bannerTarget))
                .stream().min(Comparator.comparingDouble(member::method_5858)).orElse(null);
    }

    private void tickExplicitTarget(class_3218 world, class_1297 explicitTarget, DynamicTroopDefinition definition) {
        // The slot is laid out around the target entity using the stored command yaw. It
        // overwrites commandTarget, so later ticks still use it once the target is gone.
        class_2338 slot = GotTroops.calculateTargetFormationSlot(world, ownerUuid, unitId, explicitTarget.method_19538(), commandFacingYaw, formationType);
        commandTarget = slot;
        class_243 target = class_243.method_24955(slot);
        double moveSpeed = formationMoveSpeed(definition);
        double targetDistanceSq = method_5858(explicitTarget);
        // A non-living target only fixes the slot. A living one is also attacked when in range,
        // but the troop still holds its slot rather than chasing.
        if (explicitTarget instanceof class_1309 living) {
            if (definition.unitType() == DynamicTroopUnitType.ARCHER) {
                if (targetDistanceSq <= 14.0D * 14.0D && !hasAllyInLineOfFire(world, living)
                        && field_6012 % BowCombatHelper.getAttackIntervalTicks(method_6118(class_1304.field_6173), 12) == 0) {
                    shootAt(living);
                }
            } else if (targetDistanceSq <= 3.0D * 3.0D && field_6012 % 8 == 0) {
                method_6121(living);
            }
        }
        if (method_5707(target) > 0.85D * 0.85D) {
            moveTowards(target, moveSpeed);
        } else {
            method_5942().method_6340();
            if (method_5854() instanceof PartyHorseEntity horse) horse.method_5942().method_6340();
        }
    }

    private boolean tickGateTarget(class_3218 world, DynamicTroopDefinition definition) {
        class_243 standPos = gateBreachStandPos(targetGatePos, commandFacingYaw, unitId);
        gateBreakWork = tickGateBreach(world, this, targetGatePos, standPos, gateBreakWork, chargePursuitSpeed(definition));
        // -1 from tickGateBreach means the gate fence is gone, so the work is reset and the caller
        // drops the gate target.
        if (gateBreakWork < 0) {
            gateBreakWork = 0;
            return false;
        }
        // commandTarget stays at the stand block, so the troop returns there once the gate target
        // is cleared.
        commandTarget = class_2338.method_49638(standPos);
        return true;
    }

    /**
     * One work step at a gate fence column, shared by deployed troops and marriage companions:
     * the member walks to its stand position, then swings and builds up work until the column
     * breaks. Gives back the work so far (0 again once the column broke), or -1 when the block is
     * no longer a gate fence.
     */
    static int tickGateBreach(class_3218 world, class_1308 member, class_2338 gatePos, class_243 standPos, int work, double speed) {
        class_2680 gateState = world.method_8320(gatePos);
        // Stage -1 clears this member's crack overlay from a block that is no longer a gate fence.
        if (!gateState.method_27852(GotBlocks.GATE_FENCE)) {
            world.method_8517(member.method_5628(), gatePos, -1);
            return -1;
        }
        double breachDistanceSq = member.method_19538().method_1025(standPos);
        // While out of reach, the member keeps walking and the work carries over unchanged.
        if (breachDistanceSq > GATE_BREAK_REACH * GATE_BREAK_REACH) {
            moveTowards(member, standPos, speed);
            return work;
        }

        member.method_5942().method_6340();
        if (member.method_5854() instanceof PartyHorseEntity horse) horse.method_5942().method_6340();
        // The main hand swings on each work step.
        member.method_6104(class_1268.field_5808);
        work += gateBreakWorkPerTick(member, gateState);
        // Progress shows as a crack stage from 0 to 9, keyed by this member's entity id, so each
        // member has its own overlay.
        world.method_8517(member.method_5628(), gatePos, gateBreakStage(work, GATE_BREAK_BASE_WORK));
        if (work < GATE_BREAK_BASE_WORK) {
            return work;
        }

        // With enough work, the whole column breaks and the overlay is cleared; returning 0 starts
        // any later gate from scratch.
        GateFenceBlock.breakGateColumn(world, gatePos);
        world.method_8517(member.method_5628(), gatePos, -1);
        return 0;
    }

    /** Returns a position in front of the gate aligned with the unit's formation slot */
    static class_243 gateBreachStandPos(class_2338 targetGatePos, float commandFacingYaw, int unitId) {
        // Example with yaw 0: forward is (0,0,1) and right is (1,0,0). unitId 7 gives lane
        // floorMod(7,5)-2 = 0 and depth 1.05 + 1*0.35 = 1.4, so the stand point is 1.4 blocks
        // toward negative z from the gate center. Ids 0 to 4 fill five lanes 0.9 apart, and each
        // further group of five stands 0.35 deeper.
        class_243 gateCenter = class_243.method_24955(targetGatePos);
        double yawRadians = Math.toRadians(commandFacingYaw);
        class_243 forward = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        class_243 right = new class_243(forward.field_1350, 0.0D, -forward.field_1352);
        int laneIndex = Math.floorMod(unitId, 5) - 2;
        double lateralOffset = laneIndex * 0.9D;
        double depthOffset = 1.05D + Math.floorDiv(Math.max(unitId, 0), 5) * 0.35D;
        return gateCenter.method_1020(forward.method_1021(depthOffset)).method_1019(right.method_1021(lateralOffset));
    }

    /** Returns the current castle battle target, cached for up to 16 ticks */
    private class_1309 findInvasionTarget(class_3218 world) {
        // The cached target, including a cached null, is reused for under 16 ticks of age unless
        // it has died. With decisions every 8 ticks, that gives one reuse before a fresh lookup.
        if (invasionTargetCacheTick >= 0
                && field_6012 - invasionTargetCacheTick < 16
                && (cachedInvasionTarget == null || cachedInvasionTarget.method_5805())) {
            return cachedInvasionTarget;
        }
        invasionTargetCacheTick = field_6012;
        cachedInvasionTarget = GotCastles.findBattleTargetForTroop(world, this);
        return cachedInvasionTarget;
    }

    private static int gateBreakWorkPerTick(class_1308 member, class_2680 state) {
        class_1799 stack = member.method_6047();
        // An empty hand counts as 1; otherwise the item's mining speed against the gate state is
        // used, at least 1. Items of class_1743 get a 1.5 multiplier, and the result is floored
        // with a minimum of 1: speed 4 becomes 6, and speed 1 stays 1.
        float speed = stack.method_7960() ? 1.0F : Math.max(1.0F, stack.method_7924(state));
        if (stack.method_7909() instanceof class_1743) {
            speed *= 1.5F;
        }
        return Math.max(1, class_3532.method_15375(speed));
    }

    private static int gateBreakStage(int accumulatedWork, int requiredWork) {
        // Work maps to a crack stage, so 12 of 24 gives 12*10/24 = 5 and values of 24 or more
        // clamp to 9. A non-positive requirement shows full cracks.
        if (requiredWork <= 0) return 9;
        return class_3532.method_15340(accumulatedWork * 10 / requiredWork, 0, 9);
    }

    /** Clears the gate break progress overlay */
    private void clearGateBreakOverlay(class_3218 world) {
        // Stage -1 removes the overlay this entity set on the gate block.
        if (world != null && targetGatePos != null) {
            world.method_8517(method_5628(), targetGatePos, -1);
        }
    }

    private void moveTowards(class_243 pos, double speed) {
        moveTowards(this, pos, speed);
    }

    private static void moveTowards(class_1308 member, class_243 pos, double speed) {
        // A mounted member steers its PartyHorseEntity instead of using its own navigation.
        if (member.method_5854() instanceof PartyHorseEntity horse) {
            horse.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, speed);
            return;
        }
        member.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, speed);
    }

    private void shootAt(class_1309 target) {
        class_1799 weapon = method_6118(class_1304.field_6173);
        // It fires only when the main hand holds a class_1753 item; the arrow is built from a new
        // one-item stack.
        if (!(weapon.method_7909() instanceof class_1753)) return;
        class_1667 arrow = new class_1667(method_37908(), this, new class_1799(class_1802.field_8107), weapon);
        BowCombatHelper.applyProjectileModifiers(weapon, arrow);
        double dx = target.method_23317() - method_23317();
        double dz = target.method_23321() - method_23321();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // The shot aims at one third of the target's height and raises the aim by 0.2 per block of
        // horizontal distance, so at 10 blocks the aim is 2 blocks higher.
        double dy = target.method_23323(1.0D / 3.0D) - arrow.method_23318() + horizontalDistance * 0.20D;
        arrow.method_7485(dx, dy, dz, 1.6F, 12.0F);
        method_37908().method_8649(arrow);
        // The shot sound plays with pitch randomised between 0.8 and 1.2.
        method_5783(class_3417.field_14633, 1.0F, 0.8F + method_59922().method_43057() * 0.4F);
    }

    static boolean shouldHoldChargePath(class_1308 member, class_2338 commandOrigin, class_243 bannerTarget) {
        // At or below a quarter of max health the member stops holding the charge path. With no
        // origin recorded it always holds. Otherwise it holds only while within
        // CHARGE_PATH_MAX_DRIFT of the origin-to-banner segment.
        if (member.method_6032() <= member.method_6063() * 0.25F) return false;
        if (commandOrigin == null) return true;
        return distanceToPath(member.method_19538(), class_243.method_24955(commandOrigin), bannerTarget) <= CHARGE_PATH_MAX_DRIFT;
    }

    private static boolean isWithinChargePath(class_1308 member, class_2338 commandOrigin, class_1309 entity, class_243 bannerTarget) {
        if (member.method_5858(entity) > CHARGE_ATTACK_RANGE * CHARGE_ATTACK_RANGE) return false;
        // Without an origin, the path starts at the member's own position; an entity counts when
        // it is within 2.5 blocks of the path.
        class_243 origin = commandOrigin == null ? member.method_19538() : class_243.method_24955(commandOrigin);
        return distanceToPath(entity.method_19538(), origin, bannerTarget) <= 2.5D;
    }

    private double formationMoveSpeed(DynamicTroopDefinition definition) {
        // LOOSE formation moves faster: 1.05 instead of 1.0 on foot, and 1.4 instead of 1.25 for
        // cavalry.
        return switch (definition.unitType()) {
            case MELEE -> formationType == PartyFormationType.LOOSE ? 1.05D : 1.0D;
            case ARCHER -> formationType == PartyFormationType.LOOSE ? 1.05D : 1.0D;
            case CAVALRY -> formationType == PartyFormationType.LOOSE ? 1.4D : 1.25D;
        };
    }

    private double chargePursuitSpeed(DynamicTroopDefinition definition) {
        // Pursuit is faster than formation speed: 1.1 on foot and 1.45 for cavalry.
        return switch (definition.unitType()) {
            case MELEE -> 1.1D;
            case ARCHER -> 1.1D;
            case CAVALRY -> 1.45D;
        };
    }

    private boolean hasAllyInLineOfFire(class_3218 world, class_1309 target) {
        // Cache the result per target for 16 ticks to avoid repeated entity scans
        if (allyLineOfFireCacheTick >= 0
                && field_6012 - allyLineOfFireCacheTick < 16
                && target == allyLineOfFireTarget) {
            return cachedAllyInLineOfFire;
        }
        allyLineOfFireCacheTick = field_6012;
        allyLineOfFireTarget = target;

        // The shot runs from this troop's eye position to the target's mid-height, and the scan
        // box covers that segment grown by 1.25 on every side.
        class_243 origin = method_33571();
        class_243 destination = target.method_19538().method_1031(0.0D, target.method_17682() * 0.5D, 0.0D);
        double targetDistanceSq = origin.method_1025(destination);
        class_238 shotBox = new class_238(origin, destination).method_1014(1.25D);

        // PartyHorseEntity instances are skipped. An ally blocks the shot only if its center is
        // nearer than the target and within 0.9 blocks of the shot line.
        cachedAllyInLineOfFire = world.method_8390(class_1309.class, shotBox, entity -> entity.method_5805() && entity != this && !(entity instanceof PartyHorseEntity) && isFriendlyEntity(entity)).stream().anyMatch(ally -> {
            class_243 allyCenter = ally.method_19538().method_1031(0.0D, ally.method_17682() * 0.5D, 0.0D);
            return origin.method_1025(allyCenter) < targetDistanceSq && distanceToPath(allyCenter, origin, destination) <= 0.9D;
        });
        return cachedAllyInLineOfFire;
    }

    private boolean isFriendlyEntity(class_1309 entity) {
        return GotTroops.areAlliedPartyEntities(this, entity);
    }

    private static double distanceToPath(class_243 point, class_243 start, class_243 end) {
        class_243 segment = end.method_1020(start);
        double lengthSquared = segment.method_1027();
        // A segment shorter than 0.001 blocks collapses to its start point.
        if (lengthSquared < 1.0E-6D) return point.method_1022(start);
        // The point is projected onto the segment with t clamped to [0,1]. For start (0,0,0), end
        // (10,0,0) and point (12,0,3), t = 120/100 clamps to 1, the closest point is (10,0,0) and
        // the distance is sqrt(4+9), about 3.61.
        double t = Math.max(0.0D, Math.min(1.0D, point.method_1020(start).method_1026(segment) / lengthSquared));
        class_243 closest = start.method_1019(segment.method_1021(t));
        return point.method_1022(closest);
    }
}
