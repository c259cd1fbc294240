/*
 * Declares seven fixed kingdom category constants in a set order.
 */
package trep.got.api.kingdom;

public enum KingdomCategory {
    WESTEROSI,
    CASTLE,
    CASTLELESS_CONQUEROR,
    PASSIVE,
    CASTLELESS_ORIGIN,
    CHARACTER_OPTION,
    AI_WAR
}
