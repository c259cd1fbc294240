package trep.got.client.animations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class UiEasing {
    private UiEasing() {
    }

    /**
     * Cubic ease-in-out over 0..1: slow at both ends and fastest halfway, where it passes 0.5.
     * Values outside 0..1 are clamped first.
     */
    public static float easeInOutCubic(float t) {
        float x = Math.max(0.0F, Math.min(1.0F, t));
        // For example, t = 0.25 gives 0.0625 and t = 0.75 gives 0.9375, mirrored around (0.5,
        // 0.5).
        if (x < 0.5F) {
            return 4.0F * x * x * x;
        }
        float back = -2.0F * x + 2.0F;
        return 1.0F - back * back * back / 2.0F;
    }

    /**
     * Linear blend from start (delta 0) to end (delta 1).
     */
    public static float lerp(float delta, float start, float end) {
        // Delta is not clamped, so values outside 0..1 extrapolate: lerp(1.5, 10, 20) gives 25.
        return start + delta * (end - start);
    }
}
