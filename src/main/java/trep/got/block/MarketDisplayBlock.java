/*
 * Horizontally facing market stall backed by a MarketDisplayBlockEntity. On the server, placing it
 * records the placing player's UUID as its owner. On a server-side use, a sneaking player who
 * passes canEdit takes the edit lock and gets the block entity's screen. Anyone else is sent to
 * MarketDisplayTradeService.open unless the display is edit-locked for them. Lock conflicts are
 * reported on the action bar, and removing the block scatters the block entity's inventory.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.MarketDisplayBlockEntity;

/**
 * Market stall. Its owner (or an operator) edits the stock by using it while sneaking; every other
 * use opens the trade screen through MarketDisplayTradeService.
 */
public final class MarketDisplayBlock extends class_2383 implements class_2343 {
    public static final MapCodec<MarketDisplayBlock> CODEC = method_54094(MarketDisplayBlock::new);
    /**
     * Alias for the inherited facing property; every state read and write in this class goes
     * through it.
     */
    public static final class_2753 FACING = class_2383.field_11177;

    public MarketDisplayBlock(class_4970.class_2251 settings) {
        super(settings);
        // The display faces north by default, so a state built without a placement context still
        // has a facing.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        // The display faces the player who places it.
        return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // The stored facing is rotated; for example, north rotated clockwise by 90 degrees becomes
        // east.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror is turned into the rotation it implies for the current facing, and that
        // rotation is applied to the whole state.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        // A new block entity has no owner until placement by a player sets one.
        return new MarketDisplayBlockEntity(pos, state);
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // The placing player becomes the owner; a display placed any other way stays unowned.
        if (!world.field_9236 && placer instanceof class_1657 player
                && world.method_8321(pos) instanceof MarketDisplayBlockEntity marketDisplay) {
            marketDisplay.setOwnerUuid(player.method_5667());
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        // If the user is not a server player or the block entity is missing, the use passes so
        // that other handlers can act.
        if (!(player instanceof class_3222 serverPlayer) || !(world.method_8321(pos) instanceof MarketDisplayBlockEntity marketDisplay)) {
            return class_1269.field_5811;
        }

        // Sneaking alone is not enough: a sneaking player who fails canEdit falls through to the
        // trading path like any other player.
        if (serverPlayer.method_5715() && marketDisplay.canEdit(serverPlayer)) {
            // Editing is refused while someone trades or another player edits.
            if (marketDisplay.isTradingLockedFor(serverPlayer) || !marketDisplay.tryBeginEditing(serverPlayer)) {
                // The true flag shows the message above the hotbar instead of in chat, and the use
                // is still consumed.
                serverPlayer.method_7353(class_2561.method_43470("This market display is currently in use."), true);
                return class_1269.field_21466;
            }
            // A screen that fails to open must not keep the edit lock.
            if (serverPlayer.method_17355(marketDisplay).isEmpty()) {
                marketDisplay.endEditing(serverPlayer);
            }
            return class_1269.field_21466;
        }

        // A trade waits while the display is edit-locked for this player, and the same action-bar
        // message is shown.
        if (marketDisplay.isEditLockedFor(serverPlayer)) {
            serverPlayer.method_7353(class_2561.method_43470("This market display is currently in use."), true);
            return class_1269.field_21466;
        }
        // The trade service opens the screen; from here on this method consumes the use whatever
        // happens.
        MarketDisplayTradeService.open(serverPlayer, marketDisplay);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Stock and payments drop only when the display itself is removed, not on a facing change.
        if (!state.method_27852(newState.method_26204())) {
            if (world.method_8321(pos) instanceof MarketDisplayBlockEntity marketDisplay) {
                // The block entity is read before the base handling runs, because the base
                // handling removes it.
                class_1264.method_5451(world, pos, marketDisplay);
            }
        }
        // The base handling runs on every replacement, facing changes included, unlike the drop
        // above.
        super.method_9536(state, world, pos, newState, moved);
    }
}
