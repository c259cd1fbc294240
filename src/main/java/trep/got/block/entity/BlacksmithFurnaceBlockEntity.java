/*
 * Keeps the state of a blacksmith crafting run started at this block: a WorkbenchPair linking this
 * position to a table origin, and the BlacksmithCraftSession in progress. startSession and
 * clearSession set or drop both together, then call syncSession, which saves the data, sends a
 * block update and, on a server world, calls method_14128 for this position. Saving writes only
 * the table origin and the session. Loading rebuilds the pair from this block's own position plus
 * the stored origin. method_16887 and method_38235 supply the tag and packet for the client copy.
 */
package trep.got.block.entity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import trep.got.blacksmith.BlacksmithCraftSession;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.registry.GotBlockEntities;

public final class BlacksmithFurnaceBlockEntity extends class_2586 {
    @Nullable
    private BlacksmithWorkbenchAccess.WorkbenchPair pair;
    @Nullable
    private BlacksmithCraftSession session;

    public BlacksmithFurnaceBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.BLACKSMITH_FURNACE, pos, state);
    }

    @Nullable
    public BlacksmithWorkbenchAccess.WorkbenchPair getPair() {
        return pair;
    }

    @Nullable
    public BlacksmithCraftSession getSession() {
        return session;
    }

    public void startSession(class_2338 tableOrigin, BlacksmithCraftSession session) {
        // The pair always uses this block's position for the furnace side, so only the table
        // origin has to be passed in or saved.
        this.pair = new BlacksmithWorkbenchAccess.WorkbenchPair(field_11867, tableOrigin);
        this.session = session;
        syncSession();
    }

    public void clearSession() {
        this.session = null;
        this.pair = null;
        syncSession();
    }

    public void syncSession() {
        // Save the state and push it to clients watching this block.
        method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
        // Only a server world gets the method_14128 call for this position, after the block update
        // above.
        if (field_11863 instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(field_11867);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        if (pair != null) {
            // The origin is encoded into an NBT element through the position codec. getOrThrow
            // makes a failed encode throw instead of writing a partial tag.
            nbt.method_10566("table_origin", class_2338.field_25064.encodeStart(class_2509.field_11560, pair.tableOrigin()).getOrThrow());
        }
        if (session != null) {
            nbt.method_10566("craft_session", session.toNbt(registries));
        }
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Both fields are cleared first, so a tag without these keys leaves no session over from
        // before the load.
        this.pair = null;
        this.session = null;

        if (nbt.method_10545("table_origin")) {
            class_2338 tableOrigin = class_2338.field_25064.parse(class_2509.field_11560, nbt.method_10580("table_origin"))
                    .result()
                    .orElse(null);
            if (tableOrigin != null) {
                this.pair = new BlacksmithWorkbenchAccess.WorkbenchPair(field_11867, tableOrigin);
            }
        }
        if (nbt.method_10545("craft_session")) {
            this.session = BlacksmithCraftSession.fromNbt(nbt.method_10562("craft_session"), registries);
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
