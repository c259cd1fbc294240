/*
 * Gives access to a PlayerTroopProfile through got$getTroopProfile.
 */
package trep.got.troop;

public interface PlayerTroopHolder {
	PlayerTroopProfile got$getTroopProfile();
}
