/*
 * Holds a horizontal step and its score, and the two-argument constructor sets the score to zero.
 */
package trep.got.registry;

record DirectionChoice(int dx, int dz, int score) {
    DirectionChoice(int dx, int dz) {
        this(dx, dz, 0);
    }
}
