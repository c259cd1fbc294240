/*
 * Lets a player object hold the set of castle ids it has unlocked for travel, and copy or clear
 * that set.
 */
package trep.got.castle;

import java.util.Set;

public interface PlayerCastleTravelHolder {
    Set<String> got$getUnlockedCastleIds();

    boolean got$unlockCastle(String castleId);

    void got$clearUnlockedCastles();

    void got$copyUnlockedCastlesFrom(PlayerCastleTravelHolder other);

    /**
     * Null or blank ids answer false without consulting the set.
     */
    default boolean got$hasUnlockedCastle(String castleId) {
        return castleId != null && !castleId.isBlank() && got$getUnlockedCastleIds().contains(castleId);
    }
}
