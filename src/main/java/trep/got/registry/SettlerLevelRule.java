/*
 * Settler rules for one settlement tier: the daily offer range, the accepted cap, the required
 * counts of settlers, miners, lumberjacks and farmers, and the following tier.
 */
package trep.got.registry;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.PlayerSettlementTier;

record SettlerLevelRule(int minDailyOffers, int maxDailyOffers, int maxAcceptedSettlers,
                                    int requiredSettlers, int requiredMiners, int requiredLumberjacks,
                                    int requiredFarmers,
                                    @Nullable PlayerSettlementTier nextTier) {
        /**
         * Overrides the generated accessor only to mark that nextTier may be null.
         */
        @Nullable
        public PlayerSettlementTier nextTier() {
            return nextTier;
        }
    }
