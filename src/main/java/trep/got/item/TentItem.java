/*
 * Places a tent when the item is used on a block in the server world. It picks the target
 * position, then checks an optional player settlement claim and whether the tent's collision
 * footprint fits. It then spawns a TentEntity centred on that footprint, and only after the spawn
 * succeeds does it lay the collision blocks and create the claim. A failed check returns the fail
 * result before anything in the world changes, and the item is used up last.
 */
package trep.got.item;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.GotMod;
import trep.got.block.TentCollisionBlock;
import trep.got.entity.TentEntity;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.registry.GotEntities;

public final class TentItem extends class_1792 {
    public TentItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // On the client nothing is placed and success is returned; all the work below needs the
        // server world.
        if (!(context.method_8045() instanceof class_3218 world)) {
            return class_1269.field_5812;
        }

        // Place on the clicked block if it can be replaced, otherwise next to it
        class_2338 originPos = world.method_8320(context.method_8037()).method_45474()
                ? context.method_8037()
                : context.method_8037().method_10093(context.method_8038());
        class_1657 player = context.method_8036();
        // Whether a claim is wanted, and whether this player may make it, are both decided by
        // GotCastles; the claim itself is only created at the end, once the tent exists.
        boolean createsPlayerSettlement = player instanceof class_3222
                && GotCastles.shouldAttemptPlayerSettlementClaim(world, originPos);
        if (createsPlayerSettlement
                && player instanceof class_3222 serverPlayer
                && !GotCastles.canCreatePlayerSettlementClaim(world, serverPlayer, originPos)) {
            return class_1269.field_5814;
        }

        // The tent faces the player, so its facing is the opposite of the player's horizontal
        // facing; with no player it defaults to north.
        class_2350 facing = context.method_8036() == null ? class_2350.field_11043 : context.method_8036().method_5735().method_10153();
        TentCollisionBlock tentBlock = (TentCollisionBlock) GotBlocks.TENT_COLLISION;
        if (!tentBlock.canPlaceStructure(world, originPos, facing)) {
            return class_1269.field_5814;
        }

        TentEntity tent = new TentEntity(GotEntities.TENT, world);
        tent.setOriginPos(originPos);
        tent.setFacing(facing);
        TentCollisionBlock.Vec3 tentCenter = tentBlock.centerForEntity(originPos, facing);
        tent.method_5808(
                tentCenter.x(),
                tentCenter.y(),
                tentCenter.z(),
                facing.method_10144(),
                0.0F
        );

        // The collision blocks are placed only after this spawn succeeds because they are given
        // the entity's UUID; a failed spawn leaves the world untouched.
        boolean spawned = world.method_8649(tent);
        GotMod.LOGGER.info("[tent-place-debug] spawned={} pos={} uuid={}", spawned, originPos.method_23854(), tent.method_5667());
        if (!spawned) {
            return class_1269.field_5814;
        }

        tentBlock.placeStructure(world, originPos, facing, tent.method_5667());
        if (createsPlayerSettlement && player instanceof class_3222 serverPlayer) {
            GotCastles.createPlayerSettlementClaim(world, serverPlayer, originPos);
        }
        // Creative players keep the item; when there is no player the stack is still reduced by
        // one.
        if (context.method_8036() == null || !context.method_8036().method_7337()) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_5812;
    }
}
