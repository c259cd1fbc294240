/*
 * Keeps a stationary tent entity whose collision box is built from a synced origin position rather
 * than from its own coordinates. The origin, a horizontal facing and an optional quest id live in
 * synced data and round-trip through five nbt keys, and setOriginPos and setFacing rebuild the box
 * after each change. On the server, a player hit must first pass
 * GotCastles.tryBreakSettlementTent. It then tears down the TentCollisionBlock structure at the
 * origin and removes the entity. Using the tent opens the castle screen of the record whose banner
 * position equals the origin.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.GotMod;
import trep.got.block.TentCollisionBlock;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;

public final class TentEntity extends class_1297 {

    /**
     * Facing is stored as the method_10161 index, not as the direction itself, and method_5693
     * registers defaults for all three entries before any getter can read them.
     */
    private static final class_2940<Integer> HORIZONTAL_FACING = class_2945.method_12791(TentEntity.class, class_2943.field_13327);
    private static final class_2940<class_2338> ORIGIN_POS = class_2945.method_12791(TentEntity.class, class_2943.field_13324);
    private static final class_2940<String> QUEST_ID = class_2945.method_12791(TentEntity.class, class_2943.field_13326);

    public TentEntity(class_1299<? extends TentEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.field_5960 = true;
    }

    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(HORIZONTAL_FACING, class_2350.field_11043.method_10161());
        builder.method_56912(ORIGIN_POS, class_2338.field_10980);
        builder.method_56912(QUEST_ID, "");
    }

    /**
     * The origin is replaced only when origin_x exists; otherwise the registered default stays.
     * Facing and quest id are always read and pass through setFacing and setQuestId for
     * normalising.
     */
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("origin_x")) {
            setOriginPos(new class_2338(nbt.method_10550("origin_x"), nbt.method_10550("origin_y"), nbt.method_10550("origin_z")));
        }
        setFacing(class_2350.method_10139(nbt.method_10550("horizontal_facing")));
        setQuestId(nbt.method_10558("quest_id"));
    }

    /**
     * These key names must match the ones method_5749 reads, or that value is lost on reload.
     */
    protected void method_5652(class_2487 nbt) {
        class_2338 origin = getOriginPos();
        nbt.method_10569("origin_x", origin.method_10263());
        nbt.method_10569("origin_y", origin.method_10264());
        nbt.method_10569("origin_z", origin.method_10260());
        nbt.method_10569("horizontal_facing", method_58149().method_10161());
        nbt.method_10582("quest_id", getQuestId());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // After the superclass step, each call sets the constructor's flag again, passes zero on
        // every axis to method_18800 and rebuilds the box, which puts the box back on the origin
        // footprint every time.
        this.field_5960 = true;
        this.method_18800(0.0D, 0.0D, 0.0D);
        this.method_5857(method_33332());
    }

    public boolean method_5732() {
        return true;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    public boolean method_5810() {
        return false;
    }

    @Override
    protected class_238 method_33332() {
        // For origin (10, 64, -5) the box spans x 9 to 12, y 64 to 67 and z -6 to -3. The entity's
        // own coordinates play no part in it.
        class_2338 origin = getOriginPos();
        if (origin == null) {
            return super.method_33332();
        }
        // 3x3 footprint centred on the origin block, three blocks tall.
        return new class_238(
            origin.method_10263() - 1,
            origin.method_10264(),
            origin.method_10260() - 1,
            origin.method_10263() + 2,
            origin.method_10264() + 3,
            origin.method_10260() + 2
        );
    }

    @Override
    public float method_5871() {
        return 0.1F;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // When the world's field_9236 flag is set, the hit counts as handled and none of the
        // breaking logic below runs.
        if (this.method_37908().field_9236) {
            return true;
        }
        class_2338 origin = getOriginPos();
        if (source.method_5529() instanceof class_1657 player) {
            GotMod.LOGGER.info("[tent-break-debug] entity-hit player={} origin={} amount={}", player.method_5477().getString(), origin.method_23854(), amount);
            // The claim check and the teardown need both the server-typed player and the
            // server-typed world. Without them, a player hit goes straight to the drop and
            // removal.
            if (player instanceof class_3222 serverPlayer && this.method_37908() instanceof class_3218 serverWorld) {
                // A refusal leaves the entity and the structure in place and reports the hit as
                // not applied.
                if (!GotCastles.tryBreakSettlementTent(serverWorld, serverPlayer, origin)) {
                    GotMod.LOGGER.info("[tent-break-debug] entity-hit blocked origin={} reason=claim_protection", origin.method_23854());
                    return false;
                }
                // Only a TentCollisionBlock at the origin has its structure destroyed. Any other
                // block is just logged, and the entity is still removed.
                if (serverWorld.method_8320(origin).method_26204() instanceof TentCollisionBlock tentBlock) {
                    GotMod.LOGGER.info("[tent-break-debug] entity-hit destroying structure origin={}", origin.method_23854());
                    tentBlock.destroyStructure(serverWorld, origin, serverWorld.method_8320(origin), false);
                } else {
                    GotMod.LOGGER.info("[tent-break-debug] entity-hit no_collision_block origin={} block={}", origin.method_23854(), serverWorld.method_8320(origin).method_26204());
                }
            }
            // No item drops when method_7337 is true for the player or when a quest id is set, so
            // a quest-bound tent never gives an item back.
            if (!player.method_7337() && getQuestId().isBlank()) {
                this.method_5775(new class_1799(GotItems.TENT));
            }
            GotMod.LOGGER.info("[tent-break-debug] entity-hit discarding visual origin={}", origin.method_23854());
            this.method_31472();
            return true;
        }
        GotMod.LOGGER.info("[tent-break-debug] entity-hit ignored origin={} reason=non_player_attacker", origin.method_23854());
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (player instanceof class_3222 serverPlayer && this.method_37908() instanceof class_3218 serverWorld) {
            class_2338 origin = getOriginPos();
            // The origin doubles as the banner position key. A match opens that record's castle
            // screen by its id; otherwise field_5811 is returned.
            if (GotCastles.getWorldState(serverWorld).findByBannerPos(origin) != null) {
                GotCastles.openCastleScreen(serverPlayer, GotCastles.getWorldState(serverWorld).findByBannerPos(origin).getId());
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }
        return class_1269.field_5812;
    }

    public void setOriginPos(class_2338 originPos) {
        // Rebuilding the box here makes collision follow the new origin at once.
        this.field_6011.method_12778(ORIGIN_POS, originPos.method_10062());
        this.method_5857(this.method_33332());
    }

    public class_2338 getOriginPos() {
        return this.field_6011.method_12789(ORIGIN_POS);
    }

    public class_2350 method_58149() {
        return class_2350.method_10139(this.field_6011.method_12789(HORIZONTAL_FACING));
    }

    public String getQuestId() {
        return this.field_6011.method_12789(QUEST_ID);
    }

    public void setQuestId(String questId) {
        // Null is stored as an empty string, so the isBlank call in method_5643 never meets null.
        this.field_6011.method_12778(QUEST_ID, questId == null ? "" : questId);
    }

    public void setFacing(class_2350 facing) {
        // A direction whose axis fails method_10179 falls back to field_11043, the same default
        // that method_5693 registers.
        class_2350 horizontalFacing = facing.method_10166().method_10179() ? facing : class_2350.field_11043;
        this.field_6011.method_12778(HORIZONTAL_FACING, horizontalFacing.method_10161());
        // The rotation taken from method_10144 is copied into field_5982 as well, so both hold the
        // same value before the box is rebuilt.
        this.method_36456(horizontalFacing.method_10144());
        this.field_5982 = this.method_36454();
        this.method_5857(this.method_33332());
    }
}
