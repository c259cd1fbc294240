/*
 * Gives a player access to its per-player PlayerQuestProfile.
 */
package trep.got.quest;

public interface PlayerQuestHolder {
    PlayerQuestProfile got$getQuestProfile();
}
