/*
 * Declares applying a trading skill bonus from two costs, and resetting it.
 */
package trep.got.access;

public interface TradeOfferSkillBonusAccess {
    void got$applyTradingSkillBonus(int baseCost, int multiplierCost);

    void got$resetTradingSkillBonus();
}
