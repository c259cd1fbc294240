// Stand-in for playerAnimator (dev.kosmx.playerAnim): a layer holding the animation set on it; it
// is active while that animation is, and ticks it. Written from the mod's calls.
package dev.kosmx.playerAnim.api.layered;

/**
 * Unlike playerAnimator's layer, this stub holds no modifiers and does no fades.
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() {
    }

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    @Override
    public boolean isActive() {
        return this.animation != null && this.animation.isActive();
    }

    @Override
    public void tick() {
        if (this.animation != null) {
            this.animation.tick();
        }
    }
}
