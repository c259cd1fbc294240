/*
 * Exposes the kingdom relations profile attached to a player object.
 */
package trep.got.relations;

public interface PlayerKingdomRelationsHolder {
    PlayerKingdomRelationsProfile got$getKingdomRelationsProfile();
}
