// Stand-in for playerAnimator (dev.kosmx.playerAnim): applies an animation to model parts. The
// stand-in's animations carry no keyframes, so a part keeps its pose. Written from the mod's calls.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.class_630;

public class AnimationApplier {
    private final IAnimation animation;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    /**
     * Leaves part as it is, while playerAnimator's applier poses it from the animation.
     */
    public void updatePart(String partName, class_630 part) {
    }
}
