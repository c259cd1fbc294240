/*
 * Gives access to the PlayerPlatformState an entity carries for platform support.
 */
package trep.got.vehicle.platform;

public interface PlatformStateHolder {
    PlayerPlatformState agob$getPlatformState();
}
