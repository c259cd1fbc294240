/*
 * Horizontally facing barrel block that owns an AgingBarrelBlockEntity. Placing it turns it toward
 * the placer, and rotating or mirroring it turns its facing. A use on the server opens the block
 * entity's screen. A server-side ticker passes every tick to AgingBarrelBlockEntity.tick.
 * Replacing it with a different block scatters the block entity's inventory in the world.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.AgingBarrelBlockEntity;
import trep.got.registry.GotBlockEntities;

/**
 * Barrel that stores brews and ages them by world days through its block entity.
 */
public final class AgingBarrelBlock extends class_2383 implements class_2343 {
    /**
     * Codec that method_53969 returns; it rebuilds the block from its settings alone.
     */
    public static final MapCodec<AgingBarrelBlock> CODEC = method_54094(AgingBarrelBlock::new);

    public AgingBarrelBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces north, so a state created without a placement context still has
        // a facing.
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481);
    }

    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // The barrel faces the player who placed it.
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // The stored facing is rotated; for example, a north-facing barrel rotated clockwise by 90
        // degrees faces east.
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror is turned into the rotation it implies for the current facing, and that
        // rotation is applied to the whole state.
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client only swings the hand; the barrel screen is opened on the server.
        if (world.field_9236) {
            return class_1269.field_5812;
        }

        // Any block entity that can act as a screen factory is opened. If the block entity is
        // missing or of another kind, nothing opens, but the use is still consumed.
        if (world.method_8321(pos) instanceof class_3908 factory) {
            player.method_17355(factory);
        }
        return class_1269.field_21466;
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed barrel gets its own new block entity.
        return new AgingBarrelBlockEntity(pos, state);
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Aging runs on the server only, and only for the barrel's own block entity type.
        return world.field_9236 || type != GotBlockEntities.AGING_BARREL ? null : (tickWorld, tickPos, tickState, blockEntity) -> {
            // The casts hold because this ticker is only returned on the server and only for the
            // barrel's block entity type.
            AgingBarrelBlockEntity.tick((class_3218)tickWorld, tickPos, tickState, (AgingBarrelBlockEntity)blockEntity);
        };
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // The stored brews drop only when the barrel itself is replaced, not when its facing
        // changes.
        if (!state.method_27852(newState.method_26204())) {
            // The block entity is read before the base handling runs, because the base handling
            // removes it from the world.
            if (world.method_8321(pos) instanceof AgingBarrelBlockEntity barrel) {
                class_1264.method_5451(world, pos, barrel);
            }

            super.method_9536(state, world, pos, newState, moved);
        }
    }
}
