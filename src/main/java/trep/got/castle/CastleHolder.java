/*
 * Lets an object carry a castle string, where a blank string means no castle.
 */
package trep.got.castle;

public interface CastleHolder {
    String got$getCastle();

    void got$setCastle(String castle);

    default boolean got$hasCastle() {
        return !got$getCastle().isBlank();
    }
}
