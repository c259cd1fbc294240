/*
 * Gives access to a player's per-village trade profile; the trade service casts its player to this
 * type.
 */
package trep.got.village.trade;

public interface PlayerVillageTradeHolder {
    PlayerVillageTradeProfile got$getVillageTradeProfile();
}
