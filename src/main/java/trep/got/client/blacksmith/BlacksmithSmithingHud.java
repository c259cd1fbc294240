/*
 * Draws a smithing timing bar on the HUD while the local player holds a hammer and looks at a
 * blacksmith furnace or table whose crafting session belongs to that player. Each frame, renderHud
 * resolves the targeted block to a furnace/table pair and fetches its session. It then draws a
 * scaled bar, an indicator at the session's interpolated progress, and a hit counter. A static set
 * of furnace origins marks sessions seen as complete and hides their bar. An origin is removed
 * when its session disappears, when the same player restarts with zero hits, or on disconnect.
 */
package trep.got.client.blacksmith;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_9779;

import trep.got.blacksmith.BlacksmithCraftSession;
import trep.got.blacksmith.BlacksmithCrafting;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.block.BlacksmithFurnaceBlock;
import trep.got.block.BlacksmithTableBlock;
import trep.got.item.BlacksmithHammerRules;

@Environment(EnvType.CLIENT)
public final class BlacksmithSmithingHud {
    private static final class_2960 BAR_TEXTURE = class_2960.method_60655("agob", "textures/ui/experience/experience_smithing.png");
    private static final class_2960 INDICATOR_TEXTURE = class_2960.method_60655("agob", "textures/ui/experience/indicator.png");
    private static final int BAR_WIDTH = 111;
    private static final int BAR_HEIGHT = 5;
    private static final int INDICATOR_WIDTH = 6;
    private static final int INDICATOR_HEIGHT = 9;
    private static final int SCALE = 3;
    /**
     * Holds the origins of furnaces whose session was seen complete. The render callback and
     * callers of isFinished and markFinished all read or change this set, and it is cleared on
     * disconnect.
     */
    private static final Set<class_2338> FINISHED_FURNACES = new HashSet<>();

    private BlacksmithSmithingHud() {
    }

    public static void initialize() {
        HudRenderCallback.EVENT.register(BlacksmithSmithingHud::renderHud);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FINISHED_FURNACES.clear());
    }

    public static boolean isFinished(class_2338 furnaceOrigin) {
        return FINISHED_FURNACES.contains(furnaceOrigin);
    }

    public static void markFinished(class_2338 furnaceOrigin, String reason) {
        FINISHED_FURNACES.add(furnaceOrigin);
    }

    private static void renderHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn without a player or world, or while a screen is open.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        class_1799 mainHand = client.field_1724.method_6047();
        if (!BlacksmithHammerRules.isHammer(mainHand)) {
            return;
        }

        if (!(client.field_1765 instanceof class_3965 hit)) {
            return;
        }

        class_2680 state = client.field_1687.method_8320(hit.method_17777());
        if (!(state.method_26204() instanceof BlacksmithFurnaceBlock) && !(state.method_26204() instanceof BlacksmithTableBlock)) {
            return;
        }

        BlacksmithWorkbenchAccess.WorkbenchPair pair = BlacksmithWorkbenchAccess.findPair(client.field_1687, hit.method_17777(), state);
        if (pair == null) {
            return;
        }

        BlacksmithCraftSession session = BlacksmithCrafting.getSession(client.field_1687, pair);
        if (session == null) {
            // With no session there is nothing to hide, so the mark is cleared and a later session
            // at this furnace can show its bar.
            FINISHED_FURNACES.remove(pair.furnaceOrigin());
            return;
        }
        if (session.isComplete()) {
            markFinished(pair.furnaceOrigin(), "client_complete");
            return;
        }
        // A finished furnace stays hidden until a session by this player with zero completed hits
        // appears. That clears the mark and falls through to drawing.
        if (FINISHED_FURNACES.contains(pair.furnaceOrigin())) {
            if (session.completedHits() != 0 || !session.smithUuid().equals(client.field_1724.method_5667())) {
                return;
            }
            FINISHED_FURNACES.remove(pair.furnaceOrigin());
        }
        if (!session.smithUuid().equals(client.field_1724.method_5667())) {
            return;
        }

        // At SCALE 3 the 111x5 bar becomes 333x15 pixels, centered horizontally and placed 72
        // pixels above the bottom of the screen.
        int drawWidth = BAR_WIDTH * SCALE;
        int drawHeight = BAR_HEIGHT * SCALE;
        int x = (context.method_51421() - drawWidth) / 2;
        int y = context.method_51443() - 72;

        // The texture is drawn at native size inside a translated, 3x-scaled matrix. The pop
        // restores the matrix so the scale does not affect later HUD drawing.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(SCALE, SCALE, 1.0F);
        context.method_25291(BAR_TEXTURE, 0, 0, 0, 0.0F, 0.0F, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        context.method_51448().method_22909();

        float delta = tickCounter.method_60637(false);
        float indicatorProgress = session.indicatorProgress(client.field_1687.method_8510(), delta);
        // The indicator travels the bar width minus its own scaled width (333 - 18 = 315), so at
        // progress 1 its right edge meets the bar's right edge.
        float indicatorX = x + indicatorProgress * (drawWidth - INDICATOR_WIDTH * SCALE);
        // 27 is the indicator's scaled height (9 x 3). Moving it up by (27 - 15) / 2 = 6 centers
        // it vertically on the bar.
        float indicatorY = y - (27 - drawHeight) / 2.0F;

        context.method_51448().method_22903();
        context.method_51448().method_46416(indicatorX, indicatorY, 0.0F);
        context.method_51448().method_22905(SCALE, SCALE, 1.0F);
        context.method_25291(INDICATOR_TEXTURE, 0, 0, 0, 0.0F, 0.0F, INDICATOR_WIDTH, INDICATOR_HEIGHT, INDICATOR_WIDTH, INDICATOR_HEIGHT);
        context.method_51448().method_22909();

        // Shows the next hit out of three, so zero completed hits reads "1/3".
        String progress = (session.completedHits() + 1) + "/3";
        context.method_51433(client.field_1772, progress, x + drawWidth + 8, y - 2, 0xFFE8E1C8, true);
    }
}
