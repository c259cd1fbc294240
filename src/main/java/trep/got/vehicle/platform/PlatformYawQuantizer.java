/*
 * Snaps a yaw to the nearest of 32 steps of 11.25 degrees, so 10 becomes 11.25 and 5 becomes 0.
 */
package trep.got.vehicle.platform;

public final class PlatformYawQuantizer {
    private static final int STEPS = 32;
    private static final float STEP_DEGREES = 360.0F / STEPS;

    private PlatformYawQuantizer() {
    }

    public static float quantize(float yaw) {
        return Math.round(yaw / STEP_DEGREES) * STEP_DEGREES;
    }
}
