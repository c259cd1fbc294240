// Stand-in for playerAnimator (dev.kosmx.playerAnim): an animation that can run and be ticked.
// Written from the mod's calls.
package dev.kosmx.playerAnim.api.layered;

/**
 * Lacks playerAnimator's get3DTransform and setupAnim, so this stub cannot pose a model.
 */
public interface IAnimation {
    boolean isActive();

    default void tick() {
    }
}
