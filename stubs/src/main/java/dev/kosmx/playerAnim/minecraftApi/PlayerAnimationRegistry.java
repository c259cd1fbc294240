// Stand-in for playerAnimator (dev.kosmx.playerAnim): the animations known by id. None are loaded
// (the mod ships no animation files), so a lookup finds nothing. Written from the mod's calls.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.IPlayable;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;

public final class PlayerAnimationRegistry {
    private static final Map<class_2960, IPlayable> ANIMATIONS = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {
    }

    /**
     * Nothing is ever put in ANIMATIONS, so this stub always gives an empty Optional.
     */
    public static Optional<IPlayable> getAnimationOptional(class_2960 id) {
        return Optional.ofNullable(ANIMATIONS.get(id));
    }
}
