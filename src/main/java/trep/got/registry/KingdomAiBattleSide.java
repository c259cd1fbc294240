/*
 * Marks which side a kingdom AI takes in a battle, either attacking or defending.
 */
package trep.got.registry;

enum KingdomAiBattleSide {
    ATTACKER,
    DEFENDER
}
