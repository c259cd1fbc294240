/*
 * A weirwood face block whose use hands server-side players to
 * GotCastles.handleWeirwoodBloodyFaceUse; facing, placement and rotation all come from
 * WeirwoodFaceBlock.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import trep.got.registry.GotCastles;

public final class WeirwoodBloodyFaceBlock extends WeirwoodFaceBlock {
    /**
     * A codec of its own, so decoding gives back this subclass rather than the parent.
     */
    public static final MapCodec<WeirwoodBloodyFaceBlock> CODEC = method_54094(WeirwoodBloodyFaceBlock::new);

    public WeirwoodBloodyFaceBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends WeirwoodFaceBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client returns field_5812 without calling GotCastles; only the server runs the
        // handler.
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        if (player instanceof class_3222 serverPlayer) {
            // The result from GotCastles is returned as is; a player that is not a class_3222 gets
            // field_21466 and nothing else happens.
            return GotCastles.handleWeirwoodBloodyFaceUse(serverPlayer, pos);
        }
        return class_1269.field_21466;
    }
}
