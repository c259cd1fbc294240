/*
 * Gives access to a player main quest profile from any object that implements it.
 */
package trep.got.mainquest;

public interface PlayerMainQuestHolder {
    PlayerMainQuestProfile got$getMainQuestProfile();
}
