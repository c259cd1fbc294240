/*
 * Routes incoming ModAdvancementPayload messages either to WorldAnnouncementToastHud or to a
 * ModAdvancementToast, doing the UI work on the client thread. Before routing, kingdom_conflict_
 * payloads are dropped while the announcement setting is off, and a repeat of the same
 * kingdom_war_ pair within four seconds is suppressed. A static map of recent keys is shared
 * across all calls.
 */
package trep.got.client.toast;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.client.announcement.GotInvasionAnnouncementSettings;
import trep.got.network.ModAdvancementPayload;

@Environment(EnvType.CLIENT)
public final class ModAdvancementClient {
    private static final long KINGDOM_ANNOUNCEMENT_DEDUPE_WINDOW_MS = 4000L;
    /**
     * Maps a dedupe key to the time it was last seen, in milliseconds.
     */
    private static final Map<String, Long> RECENT_KINGDOM_ANNOUNCEMENTS = new HashMap<>();

    private ModAdvancementClient() {
    }

    /**
     * Filtering runs on the calling thread; only the display is handed to client.execute.
     */
    public static void show(ModAdvancementPayload payload, class_310 client) {
        if (payload.typeId().startsWith("kingdom_conflict_")
                && !GotInvasionAnnouncementSettings.isEnabled()) {
            return;
        }
        if (shouldSuppressDuplicateKingdomAnnouncement(payload)) {
            return;
        }
        // The kingdom_war_, kingdom_conflict_ and village_conflict_ prefixes go to the HUD, and
        // every other type becomes a toast.
        if (isWorldAnnouncement(payload)) {
            client.execute(() -> WorldAnnouncementToastHud.show(payload.typeId(), payload.title(), payload.description(), payload.iconItemId(), payload.titleColor(), payload.descriptionColor(), payload.topTextureId(), payload.bottomTextureId()));
            return;
        }
        client.execute(() -> client.method_1566().method_1999(new ModAdvancementToast(
                payload.typeId(),
                payload.title(),
                payload.description(),
                payload.iconItemId(),
                payload.titleColor(),
                payload.descriptionColor(),
                payload.topTextureId(),
                payload.bottomTextureId()
        )));
    }

    private static boolean isWorldAnnouncement(ModAdvancementPayload payload) {
        return payload != null
                && payload.typeId() != null
                && (payload.typeId().startsWith("kingdom_war_") || payload.typeId().startsWith("kingdom_conflict_") || payload.typeId().startsWith("village_conflict_"));
    }

    private static boolean shouldSuppressDuplicateKingdomAnnouncement(ModAdvancementPayload payload) {
        if (payload == null) {
            return false;
        }
        if (!payload.typeId().startsWith("kingdom_war_")) {
            return false;
        }

        // Dedupe only applies when both textures are present; otherwise each announcement shows.
        String firstTexture = payload.topTextureId() == null ? "" : payload.topTextureId();
        String secondTexture = payload.bottomTextureId() == null ? "" : payload.bottomTextureId();
        if (firstTexture.isBlank() || secondTexture.isBlank()) {
            return false;
        }

        // Sorting the two textures makes the key independent of order. Top "a:x" with bottom "a:b"
        // and the swapped pair both give "type|a:b|a:x".
        String left = firstTexture.compareTo(secondTexture) <= 0 ? firstTexture : secondTexture;
        String right = firstTexture.compareTo(secondTexture) <= 0 ? secondTexture : firstTexture;
        String key = payload.typeId() + "|" + left + "|" + right;
        long now = System.currentTimeMillis();

        // Pruning first keeps the map limited to recent keys. The strict > keeps an entry exactly
        // 4000 ms old, and that entry still suppresses.
        RECENT_KINGDOM_ANNOUNCEMENTS.entrySet().removeIf(entry -> now - entry.getValue() > KINGDOM_ANNOUNCEMENT_DEDUPE_WINDOW_MS);

        // The timestamp is refreshed even when suppressed. Repeats at 0, 3000 and 6500 ms: the
        // first shows, and the next two are suppressed because each gap is within 4000 ms of the
        // previous repeat.
        Long previous = RECENT_KINGDOM_ANNOUNCEMENTS.put(key, now);
        return previous != null && now - previous <= KINGDOM_ANNOUNCEMENT_DEDUPE_WINDOW_MS;
    }
}
