/*
 * Flies a block launched by the catapult as a projectile and turns its impact into effects. Each
 * tick it casts along its velocity; on no hit it moves, then applies drag and gravity. An entity
 * hit deals 14 damage; a block hit on gate fence knocks out a 3x3 patch and breaks gate mechanisms
 * linked above the removed pieces. In both cases the server drops the carried block as an item and
 * the munition is removed. The block is kept as a registry id string saved under one key.
 */
package trep.got.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

import trep.got.block.GateFenceBlock;
import trep.got.block.GateMechanismBlock;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;

public final class CatapultMunitionEntity extends class_1676 {
    private static final float GRAVITY = 0.045F;
    private static final float DRAG = 0.99F;
    /**
     * Registry id of the carried block; the entity-type constructor sets it to stone.
     */
    private String blockId;

    /**
     * The default means a munition created without a block, such as one loaded from saved data,
     * still resolves to a block.
     */
    public CatapultMunitionEntity(class_1299<? extends CatapultMunitionEntity> entityType, class_1937 world) {
        super((class_1299)entityType, world);
        this.blockId = class_7923.field_41175.method_10221(class_2246.field_10340).toString();
    }

    public CatapultMunitionEntity(class_1937 world, class_1297 owner, class_2248 block) {
        this(GotEntities.CATAPULT_MUNITION, world);
        this.method_7432(owner);
        this.setMunitionBlock(block);
    }

    public void method_5773() {
        super.method_5773();
        class_243 velocity = this.method_18798();
        // Collision test along this tick's motion, skipping entities that method_26958 rejects.
        class_239 hitResult = class_1675.method_49997(this, (entity) -> {
            return this.method_26958(entity);
        });
        if (hitResult.method_17783() == class_239.class_240.field_1331) {
            this.method_7454((class_3966)hitResult);
        } else {
            if (hitResult.method_17783() == class_239.class_240.field_1332) {
                class_3965 blockHitResult = (class_3965)hitResult;
                this.method_24920(blockHitResult);
            } else {
                // With no hit it moves by the old velocity, then sets the velocity for the next
                // tick.
                class_243 nextPos = this.method_19538().method_1019(velocity);
                this.method_33574(nextPos);
                this.method_5852();
                // Drag before gravity: a velocity of (1, 0, 0) becomes about (0.99, -0.045, 0).
                class_243 nextVelocity = velocity.method_1021(0.9900000095367432D).method_1031((double)0.0F, -0.04500000178813934D, (double)0.0F);
                this.method_18799(nextVelocity);
                this.updateTrackedRotation(nextVelocity);
            }

        }
    }

    /**
     * Points the entity along its velocity in degrees; a near-zero velocity has no direction, so
     * the old rotation is kept. Previous rotation is set equal so the turn is not interpolated.
     */
    private void updateTrackedRotation(class_243 velocity) {
        double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        if (!(horizontal < 1.0E-6D) || !(Math.abs(velocity.field_1351) < 1.0E-6D)) {
            this.method_36456((float)(class_3532.method_15349(velocity.field_1352, velocity.field_1350) * 57.2957763671875D));
            this.method_36457((float)(class_3532.method_15349(velocity.field_1351, horizontal) * 57.2957763671875D));
            this.field_5982 = this.method_36454();
            this.field_6004 = this.method_36455();
        }
    }

    /**
     * Server only: a hit on gate fence first breaks the surrounding patch; the munition then drops
     * its block and is removed, whatever it struck.
     */
    protected void method_24920(class_3965 blockHitResult) {
        if (this.method_37908() instanceof class_3218 serverWorld) {
            class_2338 impactPos = blockHitResult.method_17777();
            class_2680 hitState = serverWorld.method_8320(impactPos);
            if (hitState.method_27852(GotBlocks.GATE_FENCE)) {
                this.destroyGateFenceImpactArea(serverWorld, impactPos, hitState);
            }

            this.method_5775(new class_1799(this.getMunitionBlock()));
            this.method_31472();
        }
    }

    /**
     * Damage and the item drop happen only on the server, while removal runs on both sides.
     */
    protected void method_7454(class_3966 entityHitResult) {
        if (this.method_37908() instanceof class_3218) {
            entityHitResult.method_17782().method_5643(this.method_48923().method_48811(this, this.method_24921()), 14.0F);
            this.method_5775(new class_1799(this.getMunitionBlock()));
        }

        this.method_31472();
    }

    /**
     * The fence's facing, north if absent, picks the gate plane: on the z axis the patch spreads
     * along x, otherwise along z.
     */
    private void destroyGateFenceImpactArea(class_3218 world, class_2338 centerPos, class_2680 centerState) {
        class_2350 facing = (class_2350)centerState.method_28500(GateFenceBlock.FACING).orElse(class_2350.field_11043);
        class_2350.class_2351 axis = facing.method_10166();
        // A set makes a mechanism shared by several broken pieces break once, and only after all
        // nine positions are handled.
        Set<class_2338> linkedMechanisms = new HashSet();

        // Break a 3x3 patch of gate fence in the plane of the gate.
        for(int verticalOffset = -1; verticalOffset <= 1; ++verticalOffset) {
            for(int horizontalOffset = -1; horizontalOffset <= 1; ++horizontalOffset) {
                class_2338 targetPos = axis == class_2350.class_2351.field_11051 ? centerPos.method_10069(horizontalOffset, verticalOffset, 0) : centerPos.method_10069(0, verticalOffset, horizontalOffset);
                class_2680 targetState = world.method_8320(targetPos);
                if (targetState.method_27852(GotBlocks.GATE_FENCE)) {
                    // Rows run bottom to top, so each upward search walks only through fence
                    // pieces not yet removed.
                    this.findLinkedMechanism(world, targetPos, targetState).ifPresent(linkedMechanisms::add);
                    // Flag 3 updates neighbours and clients; event 2001 plays break effects for
                    // the removed state.
                    world.method_8652(targetPos, class_2246.field_10124.method_9564(), 3);
                    world.method_20290(2001, targetPos, class_2248.method_9507(targetState));
                }
            }
        }

        for (class_2338 mechanismPos : linkedMechanisms) {
            class_2680 mechanismState = world.method_8320(mechanismPos);
            // Only positions that still hold a gate mechanism are broken.
            if (mechanismState.method_26204() instanceof GateMechanismBlock) {
                GateMechanismBlock.breakFromFence(world, mechanismPos, mechanismState);
            }
        }

    }

    /**
     * Walks upward from the position above a fence piece, checking at most seven positions, and
     * returns the first gate mechanism with the same facing; any non-fence block or fence facing
     * another way ends with nothing. Example: fence at y 10, fence at 11 and 12, a matching
     * mechanism at 13 returns y 13 on the third check.
     */
    private Optional<class_2338> findLinkedMechanism(class_3218 world, class_2338 fencePos, class_2680 fenceState) {
        class_2350 facing = (class_2350)fenceState.method_28500(GateFenceBlock.FACING).orElse(class_2350.field_11043);
        class_2338 cursor = fencePos.method_10084();

        for(int steps = 0; steps <= 6; ++steps) {
            class_2680 candidate = world.method_8320(cursor);
            if (candidate.method_26204() instanceof GateMechanismBlock && candidate.method_11654(GateMechanismBlock.FACING) == facing) {
                return Optional.of(cursor.method_10062());
            }

            if (!candidate.method_27852(GotBlocks.GATE_FENCE)) {
                return Optional.empty();
            }

            if ((class_2350)candidate.method_28500(GateFenceBlock.FACING).orElse(facing) != facing) {
                return Optional.empty();
            }

            cursor = cursor.method_10084();
        }

        return Optional.empty();
    }

    /**
     * No tracked values; the block id lives in a plain field.
     */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public void setMunitionBlock(class_2248 block) {
        this.blockId = class_7923.field_41175.method_10221(block).toString();
    }

    public class_2248 getMunitionBlock() {
        return class_7923.field_41175.method_17966(class_2960.method_12829(this.blockId)).orElse(class_2246.field_10340);
    }

    /**
     * A missing key keeps the constructor's default.
     */
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("MunitionBlock")) {
            this.blockId = nbt.method_10558("MunitionBlock");
        }

    }

    protected void method_5652(class_2487 nbt) {
        nbt.method_10582("MunitionBlock", this.blockId);
    }
}
