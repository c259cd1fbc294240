/*
 * Exposes the marriage profile attached to a player object.
 */
package trep.got.relations;

public interface PlayerMarriageHolder {
    PlayerMarriageProfile got$getMarriageProfile();
}
