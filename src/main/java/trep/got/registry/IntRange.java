/*
 * Holds an integer minimum and maximum exactly as given, with no check that min does not exceed
 * max.
 */
package trep.got.registry;

record IntRange(int min, int max) {
}
