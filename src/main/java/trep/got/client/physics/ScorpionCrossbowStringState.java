/*
 * Tracks how far the crossbow string is drawn, from 0 to 1. The value advances only when the
 * entity age changes, and the previous value is kept so drawProgress(tickDelta) can interpolate
 * between ticks.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class ScorpionCrossbowStringState {
    private static final float PULL_SPEED_PER_TICK = 0.05f;

    private float prevDrawProgress;
    private float drawProgress;
    private int lastEntityAge = -1;
    private boolean wasReloading;

    public void update(int entityAge, boolean reloading, boolean loaded) {
        // A repeat call at the same age is ignored, so ticking twice neither doubles the pull nor
        // overwrites prevDrawProgress.
        if (entityAge == lastEntityAge) {
            return;
        }

        prevDrawProgress = drawProgress;
        int elapsedTicks = elapsedTicks(entityAge);

        if (reloading) {
            // A reload that has just started restarts the draw from zero; at 0.05 per tick a full
            // draw takes 20 ticks.
            if (!wasReloading) {
                prevDrawProgress = 0.0f;
                drawProgress = 0.0f;
            }
            drawProgress = Math.min(1.0f, drawProgress + elapsedTicks * PULL_SPEED_PER_TICK);
        } else if (loaded) {
            drawProgress = 1.0f;
        } else {
            drawProgress = 0.0f;
        }

        wasReloading = reloading;
    }

    public float drawProgress() {
        return drawProgress;
    }

    public float drawProgress(float tickDelta) {
        return class_3532.method_16439(tickDelta, prevDrawProgress, drawProgress);
    }

    private int elapsedTicks(int entityAge) {
        // On the first call, or when the age goes backwards, the baseline resets and no time
        // counts as elapsed.
        if (lastEntityAge < 0 || entityAge < lastEntityAge) {
            lastEntityAge = entityAge;
            return 0;
        }

        int elapsedTicks = Math.max(0, entityAge - lastEntityAge);
        lastEntityAge = entityAge;
        return elapsedTicks;
    }
}
