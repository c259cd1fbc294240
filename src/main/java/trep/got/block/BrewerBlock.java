/*
 * Defines a single-block brewer that faces one horizontal direction and is backed by a
 * BrewerBlockEntity. On placement its front turns toward the player. A right-click on the server
 * opens the block entity's screen. A server-only ticker drives the entity's brewing logic. When
 * the block is removed, its contents are dropped into the world.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.BrewerBlockEntity;
import trep.got.registry.GotBlockEntities;

/**
 * Extends the horizontal-facing base block for rotation support and provides its own block entity
 * through the provider interface.
 */
public final class BrewerBlock extends class_2383 implements class_2343 {
    public static final MapCodec<BrewerBlock> CODEC = method_54094(BrewerBlock::new);
    /**
     * One hollow box: a one-pixel floor and a one-pixel roof, a body inset one pixel on each side,
     * and a front panel at z 0 to 2, spanning x 4 to 12 and y 5 to 11, which reaches the block
     * face on the north side.
     */
    private static final class_265 SHAPE = class_259.method_17786(class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 1.0, 16.0), new class_265[]{
        class_2248.method_9541(0.0, 15.0, 0.0, 16.0, 16.0, 16.0),
        class_2248.method_9541(1.0, 1.0, 1.0, 15.0, 15.0, 15.0),
        class_2248.method_9541(4.0, 5.0, 0.0, 12.0, 11.0, 2.0)
    });

    public BrewerBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces north, so any state created without going through placement
        // still has a valid facing.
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
        // Takes the opposite of the player's horizontal facing, so a player looking north places a
        // brewer whose front faces south, back toward them.
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    /**
     * Rotates or mirrors only the facing value, so structure placement and copying keep the front
     * turned the same way relative to the block.
     */
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    /**
     * The client returns success without opening anything; the server opens the screen and returns
     * consume whether or not a screen opened.
     */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (world.field_9236) {
            return class_1269.field_5812;
        } else {
            // The screen opens only if the block entity here also acts as a screen factory; with
            // no entity or another kind, the click does nothing.
            class_3908 factory = world.method_8321(pos) instanceof class_3908 namedFactory ? namedFactory : null;
            if (factory != null) {
                player.method_17355(factory);
            }

            return class_1269.field_21466;
        }
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BrewerBlockEntity(pos, state);
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // The ticker is given only on the server and only for the BREWER type, which is what makes
        // the casts to server world and BrewerBlockEntity in the lambda hold.
        return world.field_9236 || type != GotBlockEntities.BREWER ? null : (tickWorld, tickPos, tickState, blockEntity) -> {
            BrewerBlockEntity.tick((class_3218)tickWorld, tickPos, tickState, (BrewerBlockEntity)blockEntity);
        };
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only when the block itself changes, not just its state. So changes that keep the
        // block, such as a new facing, keep the entity and its contents, while real removal
        // scatters the inventory first and then hands over to the base logic.
        if (!state.method_27852(newState.method_26204())) {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof BrewerBlockEntity) {
                BrewerBlockEntity brewer = (BrewerBlockEntity)blockEntity;
                class_1264.method_5451(world, pos, brewer);
            }

            super.method_9536(state, world, pos, newState, moved);
        }
    }
}
