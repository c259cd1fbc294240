/*
 * Moves a progress value between 0 and 1 once per tick, for client-side UI transitions. Callers
 * pick a direction with playForward or playBackward, call tick each client tick, and read the
 * value either raw or through a cubic ease. When the value reaches either end it is clamped there
 * and motion stops until a new direction is set.
 */
package trep.got.client.animations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class UiAnimation {
    private final int durationTicks;
    private float progress;
    private int direction;

    public UiAnimation(int durationTicks) {
        // The duration is clamped to at least 1, so the per-tick step never divides by zero. For
        // example, 20 ticks gives steps of 0.05.
        this.durationTicks = Math.max(1, durationTicks);
    }

    public void playForward() {
        this.direction = 1;
    }

    public void playBackward() {
        this.direction = -1;
    }

    public void tick() {
        if (this.direction == 0) {
            return;
        }

        this.progress += this.direction / (float)this.durationTicks;
        if (this.progress >= 1.0F) {
            this.progress = 1.0F;
            this.direction = 0;
        } else if (this.progress <= 0.0F) {
            this.progress = 0.0F;
            this.direction = 0;
        }
    }

    public float raw() {
        return this.progress;
    }

    public float eased() {
        return UiEasing.easeInOutCubic(this.progress);
    }

    public boolean isAtStart() {
        return this.progress <= 0.0F;
    }

    public boolean isAtEnd() {
        return this.progress >= 1.0F;
    }

    public boolean isRunning() {
        return this.direction != 0;
    }

    public boolean isPlayingBackward() {
        return this.direction < 0;
    }
}
