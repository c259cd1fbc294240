/*
 * Shows queued world announcements as small toasts stacked upward from the bottom-right corner of
 * the HUD. Callers enqueue through show, and the render callback registered by initialize does the
 * rest each frame. It drops toasts older than DISPLAY_MS, promotes at most one pending entry, then
 * eases every active toast toward its stack slot and draws it with a slide-in, hold and slide-out
 * animation. The pending queue, the active list and the two timestamps are static state shared by
 * these steps, so the queue advances only while this callback runs. Entries carrying a top or
 * bottom texture use the war layout, and the rest use an item icon with a title and a description.
 */
package trep.got.client.toast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

import trep.got.client.util.ClientTextureHelper;

@Environment(EnvType.CLIENT)
public final class WorldAnnouncementToastHud {
    private static final class_2960 BACKGROUND = class_2960.method_60655("agob", "textures/ui/world_announcement.png");
    private static final int TEXTURE_WIDTH = 128;
    private static final int TEXTURE_HEIGHT = 48;
    private static final float SCALE = 0.41f;
    /**
     * Drawn size of the background after SCALE: round(128 * 0.41) = 52 wide and round(48 * 0.41) =
     * 20 tall. The stack spacing, right edge and slide distance are all built from these.
     */
    private static final int DRAW_WIDTH = Math.round(TEXTURE_WIDTH * SCALE);
    private static final int DRAW_HEIGHT = Math.round(TEXTURE_HEIGHT * SCALE);

    private static final int MAX_VISIBLE = 5;
    private static final int EDGE_MARGIN = 8;
    private static final int STACK_GAP = 3;

    private static final long ENTER_MS = 420;
    private static final long HOLD_MS = 3_600;
    private static final long EXIT_MS = 420;
    /**
     * Full lifetime of a toast, 420 + 3600 + 420 = 4440 ms; pruneExpired removes a toast once its
     * age reaches this.
     */
    private static final long DISPLAY_MS = ENTER_MS + HOLD_MS + EXIT_MS;
    private static final long SPAWN_DELAY_MS = 250;
    /**
     * After any toast expires, the stack is held in place and promotion is paused for this long,
     * so survivors don't start sliding while a new toast appears.
     */
    private static final long STACK_SETTLE_GRACE_MS = 250;
    /**
     * Fraction of the remaining distance that moveToward covers per call, so the motion speed
     * depends on frames rendered, not on milliseconds.
     */
    private static final float STACK_MOVE_LERP = 0.18f;

    private static final int GENERAL_TEXT_WIDTH = 86;
    private static final int WAR_TITLE_TEXT_WIDTH = 96;
    private static final int WAR_DESCRIPTION_TEXT_WIDTH = 54;
    private static final int WAR_ICON_SIZE = 13;
    private static final float GENERAL_ICON_SCALE = 1.25f;
    private static final float TITLE_SCALE = 0.95f;
    private static final float DESCRIPTION_SCALE = 0.85f;
    private static final float WAR_TITLE_SCALE = 0.925f;
    private static final float WAR_DESCRIPTION_SCALE = 0.825f;

    /**
     * Entries wait here in arrival order until a slot frees. ACTIVE holds up to MAX_VISIBLE shown
     * entries, with the oldest at index 0, which sits at the bottom of the stack.
     */
    private static final Queue<Entry> PENDING = new ArrayDeque<>();
    private static final List<ActiveEntry> ACTIVE = new ArrayList<>();
    /**
     * Wall-clock time of the last promotion, used to space promotions at least SPAWN_DELAY_MS
     * apart; it starts at 0, so the first promotion is not delayed.
     */
    private static long lastSpawnMs;
    /**
     * Time until which the stack holds still; pruneExpired only ever raises it.
     */
    private static long stackBlockedUntilMs;

    private WorldAnnouncementToastHud() {
    }

    /**
     * Call once during client setup: each call registers another callback, and a second one would
     * advance and draw every toast twice per frame.
     */
    public static void initialize() {
        HudRenderCallback.EVENT.register(WorldAnnouncementToastHud::render);
    }

    /**
     * Null strings become empty strings, so drawing never sees null, and texture ids are parsed
     * right away. A null or blank texture id yields no texture, which is what selects the general
     * layout. The entry is only queued here and appears later through render.
     */
    public static void show(String typeId, String title, String description, String iconItemId, int titleColor, int descriptionColor, String topTextureId, String bottomTextureId) {
        PENDING.add(new Entry(
                typeId == null ? "" : typeId,
                title == null ? "" : title,
                description == null ? "" : description,
                iconItemId == null ? "" : iconItemId,
                titleColor,
                descriptionColor,
                resolveTexture(topTextureId),
                resolveTexture(bottomTextureId)
        ));
    }

    private static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Returns before pruning or promoting when there is no client or its field_1690.field_1842
        // flag is set. Expiry and promotion then wait for the next drawn frame, while active
        // toasts keep ageing by wall clock.
        if (client == null || client.field_1690.field_1842) {
            return;
        }

        long now = System.currentTimeMillis();
        // Pruning runs before promotion so a slot freed this frame counts against MAX_VISIBLE, but
        // the grace window that pruning opens blocks promotion on the same frame.
        pruneExpired(now);
        promotePending(now);

        if (ACTIVE.isEmpty()) {
            return;
        }

        // Toasts share one left x, 8 px plus the 52 px drawn width in from the right edge.
        int rightX = context.method_51421() - EDGE_MARGIN - DRAW_WIDTH;
        int bottomY = context.method_51443() - EDGE_MARGIN - DRAW_HEIGHT;
        boolean stackGraceActive = now < stackBlockedUntilMs;
        for (int index = 0; index < ACTIVE.size(); index++) {
            ActiveEntry active = ACTIVE.get(index);
            // Each slot sits 20 + 3 = 23 px above the one below, so index 2 targets bottomY - 46.
            int targetY = bottomY - index * (DRAW_HEIGHT + STACK_GAP);
            // A toast starts directly in its slot on its first frame instead of sliding from
            // currentY's default of 0.
            if (!active.positioned) {
                active.currentY = targetY;
                active.positioned = true;
            }
            // During the grace window each toast targets its own current position and stays put;
            // once the window ends, the survivors glide down into the freed slots.
            if (stackGraceActive) {
                targetY = Math.round(active.currentY);
            }
            active.moveToward(targetY);
            drawEntry(context, client, active.entry, rightX, Math.round(active.currentY), progressFor(active, now));
        }
    }

    /**
     * Promotes at most one entry per call, and only when a slot is free, no grace window is active
     * and at least 250 ms have passed since the last promotion. Entries queued together therefore
     * appear one at a time.
     */
    private static void promotePending(long now) {
        if (PENDING.isEmpty()) {
            return;
        }
        if (ACTIVE.size() >= MAX_VISIBLE) {
            return;
        }
        if (now < stackBlockedUntilMs) {
            return;
        }
        if (now - lastSpawnMs < SPAWN_DELAY_MS) {
            return;
        }
        ACTIVE.add(new ActiveEntry(PENDING.remove(), now));
        lastSpawnMs = now;
    }

    private static void pruneExpired(long now) {
        boolean removedAny = false;
        for (Iterator<ActiveEntry> iterator = ACTIVE.iterator(); iterator.hasNext();) {
            ActiveEntry entry = iterator.next();
            // Expiry is measured from startedMs, the promotion time, not from when show was
            // called.
            if (now - entry.startedMs >= DISPLAY_MS) {
                iterator.remove();
                removedAny = true;
            }
        }
        if (removedAny) {
            // Math.max keeps an already later deadline from being shortened.
            stackBlockedUntilMs = Math.max(stackBlockedUntilMs, now + STACK_SETTLE_GRACE_MS);
        }
    }

    /**
     * Maps a toast's age to a visibility from 0 to 1: ease-out over the first 420 ms, 1 during the
     * hold, then ease-in back to 0 over the last 420 ms. At age 210 the value is 1 - 0.5^3 =
     * 0.875, and 210 ms into the exit it is 0.875 again. Age 0 gives 0, so a toast is not drawn on
     * the frame it is promoted.
     */
    private static float progressFor(ActiveEntry active, long now) {
        // Clamped to 0 so a wall clock that steps backwards can't yield a negative age.
        long age = Math.max(0L, now - active.startedMs);
        if (age < ENTER_MS) {
            return easeOutCubic(age / (float) ENTER_MS);
        }
        if (age <= ENTER_MS + HOLD_MS) {
            return 1.0f;
        }
        long exitAge = age - ENTER_MS - HOLD_MS;
        return 1.0f - easeInCubic(Math.min(1.0f, exitAge / (float) EXIT_MS));
    }

    private static void drawEntry(class_332 context, class_310 client, Entry entry, int targetX, int targetY, float progress) {
        // Nothing is drawn at zero progress, which covers both the promotion frame and the fully
        // faded end.
        if (progress <= 0.0f) {
            return;
        }

        // The slide distance is the drawn width plus 8, which is 60 px: at progress 0.875 the
        // toast is drawn 7.5 px, rounded to 8, right of its slot.
        float offsetX = (1.0f - progress) * (DRAW_WIDTH + 8);
        int x = Math.round(targetX + offsetX);
        int y = targetY;

        // The translation to the toast's corner and SCALE are applied before the background and
        // contents are drawn at 0,0, so later coordinates are in unscaled 128 by 48 texture units.
        // Both branches below make the closing method_22909 call before returning.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(SCALE, SCALE, 1.0f);
        context.method_25293(BACKGROUND, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, 0.0f, 0.0f, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        // Having either texture chooses the war layout.
        if (entry.topTexture() != null || entry.bottomTexture() != null) {
            drawWarContent(context, client, entry);
            context.method_51448().method_22909();
            return;
        }
        drawGeneralContent(context, client, entry);
        context.method_51448().method_22909();
    }

    private static void drawGeneralContent(class_332 context, class_310 client, Entry entry) {
        // Positions here are in background texture units and shrink with it by SCALE.
        drawScaledItem(context, resolveIcon(entry.iconItemId()), 8, 13, GENERAL_ICON_SCALE);
        drawTrimmedScaledText(context, client, class_2561.method_43470(entry.title()), 33, 8, GENERAL_TEXT_WIDTH, resolveTitleColor(entry), TITLE_SCALE);
        drawTrimmedScaledText(context, client, class_2561.method_43470(entry.description()), 33, 22, GENERAL_TEXT_WIDTH, entry.descriptionColor(), DESCRIPTION_SCALE);
    }

    private static void drawWarContent(class_332 context, class_310 client, Entry entry) {
        int topIconX = 8;
        int topY = 7;
        if (entry.topTexture() != null) {
            drawFittedTexture(context, client, entry.topTexture(), topIconX, topY, WAR_ICON_SIZE, WAR_ICON_SIZE);
        }

        drawTrimmedScaledText(context, client, class_2561.method_43470(entry.title()), 24, topY, WAR_TITLE_TEXT_WIDTH, resolveTitleColor(entry), WAR_TITLE_SCALE);

        // Only the typeId kingdom_war_peace gets the Peace label; every other typeId, including an
        // empty one, gets War.
        String prefix = "kingdom_war_peace".equals(entry.typeId()) ? "Peace " : "War ";
        int bottomY = 23;
        int prefixX = 24;
        // The label width is measured unscaled and multiplied by the text scale, so the icon and
        // the description start right after the label as drawn.
        int prefixWidth = Math.round(client.field_1772.method_1727(prefix) * WAR_DESCRIPTION_SCALE);
        // Text sits 1 unit below the top of the icon row.
        drawScaledText(context, client, class_2561.method_43470(prefix), prefixX, bottomY + 1, entry.descriptionColor(), WAR_DESCRIPTION_SCALE);
        if (entry.bottomTexture() != null) {
            int bottomIconX = prefixX + prefixWidth + 2;
            drawFittedTexture(context, client, entry.bottomTexture(), bottomIconX, bottomY, WAR_ICON_SIZE, WAR_ICON_SIZE);
        }
        // The description starts 17 units past the label: a 2-unit gap, the 13-unit icon and 2
        // more units. This space stays reserved even when there is no bottom texture.
        drawTrimmedScaledText(context, client, class_2561.method_43470(entry.description()), prefixX + prefixWidth + 17, bottomY + 1, WAR_DESCRIPTION_TEXT_WIDTH, entry.descriptionColor(), WAR_DESCRIPTION_SCALE);
    }

    private static void drawScaledItem(class_332 context, class_1799 stack, int x, int y, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51445(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private static void drawTrimmedScaledText(class_332 context, class_310 client, class_2561 text, int x, int y, int maxWidth, int color, float scale) {
        // The width limit is in drawn units, but trimming measures unscaled text, so the limit is
        // divided by the scale: 86 / 0.95 rounds to 91. The result is at least 1.
        int rawMaxWidth = Math.max(1, Math.round(maxWidth / scale));
        String trimmed = client.field_1772.method_27523(text.getString(), rawMaxWidth);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51433(client.field_1772, trimmed, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private static void drawScaledText(class_332 context, class_310 client, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51439(client.field_1772, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private static void drawFittedTexture(class_332 context, class_310 client, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(client, texture);
        // Fits the texture to the box while keeping its aspect ratio, then centres it. For
        // example, a 32 by 16 texture in a 13 by 13 box gets scale 0.40625, draws at 13 by 7 and
        // is offset 3 down.
        float scale = Math.min(boxWidth / (float) size.width(), boxHeight / (float) size.height());
        int drawWidth = Math.max(1, Math.round(size.width() * scale));
        int drawHeight = Math.max(1, Math.round(size.height() * scale));
        int drawX = x + (boxWidth - drawWidth) / 2;
        int drawY = y + (boxHeight - drawHeight) / 2;
        context.method_25293(texture, drawX, drawY, drawWidth, drawHeight, 0.0f, 0.0f, size.width(), size.height(), size.width(), size.height());
    }

    private static int resolveTitleColor(Entry entry) {
        // A colour of 0 counts as unset and selects 0xFFFFD44D instead, so a title colour of
        // exactly 0 can't be requested.
        return entry.titleColor() == 0 ? 0xFFFFD44D : entry.titleColor();
    }

    /**
     * Falls back to the field_8288 item when the id doesn't parse or has no registry entry, so an
     * empty iconItemId still draws an icon.
     */
    private static class_1799 resolveIcon(String iconItemId) {
        class_2960 itemId = class_2960.method_12829(iconItemId);
        if (itemId == null) {
            return new class_1799(class_1802.field_8288);
        }
        return class_7923.field_41178.method_17966(itemId).map(class_1799::new).orElseGet(() -> new class_1799(class_1802.field_8288));
    }

    private static class_2960 resolveTexture(String textureId) {
        if (textureId == null || textureId.isBlank()) {
            return null;
        }
        return class_2960.method_12829(textureId);
    }

    /**
     * Input is clamped to the range 0 to 1, so callers may pass raw ratios.
     */
    private static float easeOutCubic(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        float inverse = 1.0f - clamped;
        return 1.0f - inverse * inverse * inverse;
    }

    private static float easeInCubic(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        return clamped * clamped * clamped;
    }

    /**
     * An announcement as queued by show; topTexture and bottomTexture are null when not given.
     */
    @Environment(EnvType.CLIENT)
    private record Entry(String typeId, String title, String description, String iconItemId, int titleColor, int descriptionColor, class_2960 topTexture, class_2960 bottomTexture) {
    }

    /**
     * Per-toast animation state: the promotion time drives the timeline, and currentY is the eased
     * vertical position carried between frames.
     */
    @Environment(EnvType.CLIENT)
    private static final class ActiveEntry {
        private final Entry entry;
        private final long startedMs;
        private float currentY;
        private boolean positioned;

        private ActiveEntry(Entry entry, long startedMs) {
            this.entry = entry;
            this.startedMs = startedMs;
        }

        /**
         * Moves 18% of the remaining gap per call and snaps once within 0.1, so the toast settles
         * exactly on its slot. From 100 toward 77, the first step lands at 95.86.
         */
        private void moveToward(int targetY) {
            currentY += (targetY - currentY) * STACK_MOVE_LERP;
            if (Math.abs(targetY - currentY) < 0.1f) {
                currentY = targetY;
            }
        }
    }
}
