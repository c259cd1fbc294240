/*
 * Lets a player object hold the wall-clock millisecond at which its castle fast-travel cooldown
 * ends.
 */
package trep.got.castle;

public interface PlayerCastleFastTravelCooldownHolder {
    long got$getFastTravelCooldownEndsAtMs();

    void got$setFastTravelCooldownEndsAtMs(long endsAtMs);

    /**
     * Strictly greater, so with an end of 1000 and now 1000 the cooldown has already expired.
     */
    default boolean got$hasFastTravelCooldown(long nowMs) {
        return got$getFastTravelCooldownEndsAtMs() > nowMs;
    }
}
