// Stand-in for playerAnimator (dev.kosmx.playerAnim): a stored animation that can be started.
// Written from the mod's calls.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public interface IPlayable {
    IAnimation playAnimation();
}
