/*
 * The two cultures a Kingdom can be assigned.
 */
package trep.got.kingdom;

public enum Culture {
    WESTEROS,
    ESSOS
}
