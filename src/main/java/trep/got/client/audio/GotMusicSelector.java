/*
 * Decides what to play in place of three specific vanilla music entries, based on the mode from
 * GotMusicSettings. pickMusicVariant passes the original through for VANILLA mode or any other
 * entry. Otherwise it draws one of the bundled tracks (AGOB), or a track-or-original choice
 * (MIXED). Each pick is cached, keyed by mode and original, so repeated calls keep returning it
 * until resetSelection clears the cache. Both methods are synchronized because they share the
 * static cache fields.
 */
package trep.got.client.audio;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1143;
import net.minecraft.class_3414;
import net.minecraft.class_5195;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import trep.got.registry.GotSounds;

@Environment(EnvType.CLIENT)
public final class GotMusicSelector {
    private static final List<class_6880<class_3414>> AGOB_GAME_TRACKS = List.of(
            class_7923.field_41172.method_47983(GotSounds.SOUNDTRACK_1),
            class_7923.field_41172.method_47983(GotSounds.SOUNDTRACK_2),
            class_7923.field_41172.method_47983(GotSounds.SOUNDTRACK_3),
            class_7923.field_41172.method_47983(GotSounds.SOUNDTRACK_4)
    );

    private static GotMusicMode cachedMode;
    private static class_5195 cachedOriginal;
    private static class_5195 cachedSelection;

    private GotMusicSelector() {
    }

    public static synchronized class_5195 pickMusicVariant(class_5195 original) {
        if (original == null || AGOB_GAME_TRACKS.isEmpty()) {
            return original;
        }

        GotMusicMode mode = GotMusicSettings.getMusicMode();
        if (mode == GotMusicMode.VANILLA) {
            return original;
        }

        if (!agob$isReplaceableMusicType(original)) {
            return original;
        }

        // The original is compared by identity, so the same entry under the same mode reuses the
        // earlier pick instead of redrawing on every call.
        if (cachedSelection != null && cachedMode == mode && cachedOriginal == original) {
            return cachedSelection;
        }

        if (mode == GotMusicMode.AGOB) {
            int index = ThreadLocalRandom.current().nextInt(AGOB_GAME_TRACKS.size());
            class_6880<class_3414> selectedTrack = AGOB_GAME_TRACKS.get(index);
            // The AGOB branch builds the entry with the fixed arguments 0, 0 and true, while the
            // MIXED branch copies these three values from the original.
            class_5195 selectedMusic = new class_5195(selectedTrack, 0, 0, true);
            cachedMode = mode;
            cachedOriginal = original;
            cachedSelection = selectedMusic;
            return selectedMusic;
        }

        // The original counts as one extra choice. With four tracks, nextInt(5) returns 0 for the
        // original and 1 to 4 for tracks 0 to 3, so each outcome has a 1-in-5 chance.
        int totalChoices = AGOB_GAME_TRACKS.size() + 1;
        int mixedIndex = ThreadLocalRandom.current().nextInt(totalChoices);
        if (mixedIndex == 0) {
            cachedMode = mode;
            cachedOriginal = original;
            // Keeping the original is cached too, so later calls do not redraw and switch to a mod
            // track.
            cachedSelection = original;
            return original;
        }

        int index = mixedIndex - 1;
        class_6880<class_3414> selectedTrack = AGOB_GAME_TRACKS.get(index);
        class_5195 selectedMusic = new class_5195(selectedTrack, original.method_27280(), original.method_27281(), original.method_27282());
        cachedMode = mode;
        cachedOriginal = original;
        cachedSelection = selectedMusic;
        return selectedMusic;
    }

    public static synchronized void resetSelection() {
        cachedMode = null;
        cachedOriginal = null;
        cachedSelection = null;
    }

    /**
     * Only these three entries, matched by identity, are eligible for replacement.
     */
    private static boolean agob$isReplaceableMusicType(class_5195 original) {
        return original == class_1143.field_5586
                || original == class_1143.field_5585
                || original == class_1143.field_5581;
    }
}
