/*
 * Exposes the per-NPC relations profile attached to a player object.
 */
package trep.got.relations;

public interface PlayerNpcRelationsHolder {
    PlayerNpcRelationsProfile got$getNpcRelationsProfile();
}
