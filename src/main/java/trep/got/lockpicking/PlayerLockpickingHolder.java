/*
 * Declares per-player tracking of unlocked lockpick targets as string ids: listing, testing,
 * unlocking, and copying from another holder.
 */
package trep.got.lockpicking;

import java.util.Set;

public interface PlayerLockpickingHolder {
    Set<String> got$getUnlockedLockpickTargets();

    boolean got$hasUnlockedLockpickTarget(String targetId);

    boolean got$unlockLockpickTarget(String targetId);

    void got$copyUnlockedLockpickTargetsFrom(PlayerLockpickingHolder source);
}
