/*
 * Runs trading between a server player and a village elder. Opening checks the elder, distance and
 * village, then builds a session and opens a merchant screen. Offers come from fixed price tables
 * per resource, cut to a prefix by the player's trade level with that village and filtered by the
 * village's available stock. Each completed trade consumes village stock, raises the player's
 * trade count for that village, and rebuilds and resends the offers. Gold-ore villages price
 * offers in one fixed item at table price, while every other resource prices them in GOLDEN_DRAGON
 * at double the table price.
 */
package trep.got.village.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_9306;

import trep.got.entity.AbstractKingdomVillageElderNpcEntity;
import trep.got.registry.GotItems;
import trep.got.registry.GotVillageResources;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;
import trep.got.village.economy.VillageStockService;
import trep.got.village.resource.VillageResource;

public final class VillageTradeService {
    private VillageTradeService() {
    }

    /**
     * Returns quietly on each failed precondition; only the busy-elder case tells the player why.
     */
    public static void openVillageTrade(class_3222 player, AbstractKingdomVillageElderNpcEntity elder) {
        if (player == null || elder == null || elder.method_31481() || elder.method_37908() != player.method_37908()) {
            return;
        }
        // Also stops when method_5858 to the elder exceeds 64.0; the pattern binding supplies the
        // world used for the village lookup.
        if (!(player.method_37908() instanceof class_3218 world) || player.method_5858(elder) > 64.0D) {
            return;
        }

        // The elder's castle key selects the village. A village without a resource id, or with an
        // id not found in GotVillageResources, gives no trade.
        VillageInstance village = VillageWorldState.get(world).get(elder.got$getCastle());
        if (village == null || village.getResourceId() == null) {
            return;
        }
        VillageResource resource = GotVillageResources.get(village.getResourceId());
        if (resource == null) {
            return;
        }

        // An elder already bound to a different player refuses, while the same player may open it
        // again.
        if (elder.method_8257() != null && elder.method_8257() != player) {
            player.method_7353(class_2561.method_43470("This village elder is already trading with someone else."), true);
            return;
        }

        // The session constructor already builds the offers and pushes them to the elder, so they
        // exist before the menu is created. The session is attached and the customer set before
        // the screen opens.
        VillageElderTradeSession tradeSession = new VillageElderTradeSession(player, elder, village, resource);
        elder.setVillageTradeSession(tradeSession);
        elder.method_8259(player);
        OptionalInt syncId = player.method_17355(new Factory(elder, elder.method_5476()));
        // With no sync id the screen did not open, so the customer is cleared again; the session
        // stays attached to the elder.
        if (syncId.isPresent()) {
            tradeSession.open(syncId.getAsInt());
        } else {
            elder.method_8259(null);
        }
    }

    /**
     * Builds a trade in which the given item at the spec's price buys the spec's sell stack; the
     * other constants are the same for every offer.
     */
    private static class_1914 offer(OfferSpec spec, class_1935 buyItem) {
        return new class_1914(new class_9306(buyItem, spec.price()), Optional.empty(), spec.sellStack().method_7972(), 9999, spec.merchantExperience(), 0.0F);
    }

    /**
     * Same as offer, but paid in GOLDEN_DRAGON at twice the price, so a table price of 5 costs 10.
     */
    private static class_1914 coinOffer(OfferSpec spec) {
        return new class_1914(new class_9306(GotItems.GOLDEN_DRAGON, spec.price() * 2), Optional.empty(), spec.sellStack().method_7972(), 9999, spec.merchantExperience(), 0.0F);
    }

    /**
     * Takes the specs unlocked at the level, then drops any whose stockCost exceeds the current
     * stock. For example, a wood village at level 2 with 10 stock keeps the offers costing 4 and 8
     * stock and drops those costing 12 and 16.
     */
    private static List<class_1914> buildOffers(class_3218 world, VillageInstance village, VillageResource resource, int level) {
        List<class_1914> offers = new ArrayList<>();
        boolean goldVillage = resource == GotVillageResources.GOLD_ORE;
        class_1935 currency = class_1802.field_8687;
        // Stock is read once, so every spec is compared against the same value.
        int availableStock = VillageStockService.getAvailableStock(world, village);
        for (OfferSpec spec : offerSpecsFor(resource, level)) {
            if (spec.stockCost() > availableStock) {
                continue;
            }
            offers.add(goldVillage ? offer(spec, currency) : coinOffer(spec));
        }
        return offers;
    }

    private static List<OfferSpec> offerSpecsFor(VillageResource resource, int level) {
        List<OfferSpec> all = allOfferSpecsFor(resource);
        // Level 1 unlocks the first 2 specs, level 2 the first 4, and any other level all 6. The
        // min keeps subList in range for short or empty tables.
        int unlockedCount = switch (level) {
            default -> 6;
            case 2 -> 4;
            case 1 -> 2;
        };
        return all.subList(0, Math.min(unlockedCount, all.size()));
    }

    /**
     * Resources are matched by identity against registered constants, and anything unmatched falls
     * through to the last, general table. Each table runs from cheapest to dearest, so higher
     * levels add larger deals at the end.
     */
    private static List<OfferSpec> allOfferSpecsFor(VillageResource resource) {
        // Horse offers list explicit stacks and counts instead of scaling the icon stack.
        if (resource == GotVillageResources.HORSES) {
            return List.of(
                    new OfferSpec(4, 4, new class_1799(class_1802.field_8175, 1), 1),
                    new OfferSpec(6, 6, new class_1799(class_1802.field_8719, 2), 1),
                    new OfferSpec(10, 8, new class_1799(class_1802.field_17528, 8), 2),
                    new OfferSpec(14, 10, new class_1799(class_1802.field_8578, 1), 2),
                    new OfferSpec(20, 12, new class_1799(class_1802.field_8560, 1), 3),
                    new OfferSpec(28, 16, new class_1799(class_1802.field_8807, 1), 4)
            );
        }

        // If the icon stack passes the method_7960 check, the resource has no offers.
        class_1799 baseStack = resource.getIconStack().method_7972();
        if (baseStack.method_7960()) {
            return List.of();
        }

        // Item tables take price, count, stockCost and experience, with count equal to stockCost,
        // so each unit sold draws one unit of stock. For example, iron's third offer sells 3 for
        // 13 and uses 3 stock.
        if (resource == GotVillageResources.IRON_ORE) {
            return List.of(
                    spec(baseStack, 5, 1, 1, 1),
                    spec(baseStack, 9, 2, 2, 1),
                    spec(baseStack, 13, 3, 3, 2),
                    spec(baseStack, 18, 4, 4, 2),
                    spec(baseStack, 24, 6, 6, 3),
                    spec(baseStack, 32, 8, 8, 4)
            );
        }

        if (resource == GotVillageResources.COPPER_ORE) {
            return List.of(
                    spec(baseStack, 4, 2, 2, 1),
                    spec(baseStack, 7, 4, 4, 1),
                    spec(baseStack, 10, 6, 6, 2),
                    spec(baseStack, 14, 8, 8, 2),
                    spec(baseStack, 19, 12, 12, 3),
                    spec(baseStack, 24, 16, 16, 4)
            );
        }

        // buildOffers charges these gold prices at face value in currency, not doubled.
        if (resource == GotVillageResources.GOLD_ORE) {
            return List.of(
                    spec(baseStack, 2, 1, 1, 1),
                    spec(baseStack, 4, 2, 2, 1),
                    spec(baseStack, 6, 3, 3, 2),
                    spec(baseStack, 9, 4, 4, 2),
                    spec(baseStack, 13, 6, 6, 3),
                    spec(baseStack, 18, 8, 8, 4)
            );
        }

        // Wood sells in larger bundles, from 4 up to 32 per offer.
        if (isWood(resource)) {
            return List.of(
                    spec(baseStack, 3, 4, 4, 1),
                    spec(baseStack, 5, 8, 8, 1),
                    spec(baseStack, 8, 12, 12, 2),
                    spec(baseStack, 11, 16, 16, 2),
                    spec(baseStack, 15, 24, 24, 3),
                    spec(baseStack, 20, 32, 32, 4)
            );
        }

        // General table for any item resource not matched above, with the largest bundles, up to
        // 40.
        return List.of(
                spec(baseStack, 3, 6, 6, 1),
                spec(baseStack, 5, 12, 12, 1),
                spec(baseStack, 7, 18, 18, 2),
                spec(baseStack, 10, 24, 24, 2),
                spec(baseStack, 14, 32, 32, 3),
                spec(baseStack, 18, 40, 40, 4)
        );
    }

    /**
     * The count is floored at 1, so a zero or negative count still sells one item.
     */
    private static OfferSpec spec(class_1799 baseStack, int price, int count, int stockCost, int merchantExperience) {
        class_1799 sellStack = baseStack.method_7972();
        sellStack.method_7939(Math.max(1, count));
        return new OfferSpec(price, stockCost, sellStack, merchantExperience);
    }

    /**
     * Identity check against the six registered wood resources.
     */
    private static boolean isWood(VillageResource resource) {
        return resource == GotVillageResources.WOOD_OAK
                || resource == GotVillageResources.WOOD_SPRUCE
                || resource == GotVillageResources.WOOD_BIRCH
                || resource == GotVillageResources.WOOD_JUNGLE
                || resource == GotVillageResources.WOOD_ACACIA
                || resource == GotVillageResources.WOOD_DARK_OAK;
    }

    /**
     * Re-derives the unlocked specs and returns the stockCost of the first one whose sell stack
     * matches the traded result by method_31577 and has the same count. It returns -1 when nothing
     * matches, and trade treats that as a failure.
     */
    private static int stockCostForOffer(VillageResource resource, int level, class_1914 offer) {
        for (OfferSpec spec : offerSpecsFor(resource, level)) {
            if (class_1799.method_31577(spec.sellStack(), offer.method_8250()) && spec.sellStack().method_7947() == offer.method_8250().method_7947()) {
                return spec.stockCost();
            }
        }
        return -1;
    }

    /**
     * Per-opening state binding one player, elder, village and resource. syncId stays -1 until
     * open is called, and while it is, trade skips sending offers.
     */
    private static final class VillageElderTradeSession implements AbstractKingdomVillageElderNpcEntity.VillageTradeSession {
        private final class_3222 player;
        private final AbstractKingdomVillageElderNpcEntity elder;
        private final VillageInstance village;
        private final VillageResource resource;
        private int syncId = -1;

        private VillageElderTradeSession(class_3222 player, AbstractKingdomVillageElderNpcEntity elder, VillageInstance village, VillageResource resource) {
            this.player = player;
            this.elder = elder;
            this.village = village;
            this.resource = resource;
            this.rebuildOffers();
        }

        private void open(int syncId) {
            this.syncId = syncId;
            this.sendOffersToPlayer();
        }

        /**
         * Replaces the elder's offer list using the current level and stock, and sets the elder's
         * experience value to the level progress.
         */
        private void rebuildOffers() {
            int level = this.currentLevel();
            class_1916 offers = new class_1916();
            for (class_1914 offer : buildOffers(this.player.method_51469(), this.village, this.resource, level)) {
                offers.add(offer);
            }
            this.elder.method_8261(offers);
            this.elder.method_19271(this.currentExperience());
        }

        private void sendOffersToPlayer() {
            // When the player's open handler is the merchant type, its fields are updated
            // directly. The same data is also sent through method_17354 under the session's sync
            // id.
            if (this.player.field_7512 instanceof class_1728 handler) {
                handler.method_17437(this.elder.method_8264().method_53882());
                handler.method_19257(this.currentLevel());
                handler.method_19255(this.currentExperience());
                handler.method_19253(true);
                handler.method_20700(false);
            }
            this.player.method_17354(this.syncId, this.elder.method_8264().method_53882(), this.currentLevel(), this.currentExperience(), true, false);
        }

        private PlayerVillageTradeProfile tradeProfile() {
            return ((PlayerVillageTradeHolder) this.player).got$getVillageTradeProfile();
        }

        private int currentLevel() {
            return this.tradeProfile().getLevel(this.village.getId());
        }

        /**
         * Progress within the current level, capped at the span width and 0 at level 3. For
         * example, 7 trades gives min(6, 3) = 3.
         */
        private int currentExperience() {
            PlayerVillageTradeProfile profile = this.tradeProfile();
            int required = profile.getTradesRequiredForNextLevel(this.village.getId());
            if (required <= 0) {
                return 0;
            }
            return Math.min(required, profile.getLevelProgress(this.village.getId()));
        }

        @Override
        public void trade(class_1914 offer) {
            // The stock cost is looked up again from the traded offer at the current level rather
            // than stored; no match gives -1.
            int stockCost = stockCostForOffer(this.resource, this.currentLevel(), offer);
            // Failure path for no matching spec or too little stock; consumeStock is not called
            // when stockCost is not positive. Offers are rebuilt and resent so the screen reflects
            // current stock.
            if (stockCost <= 0 || !VillageStockService.consumeStock(this.player.method_51469(), this.village, stockCost)) {
                this.rebuildOffers();
                if (this.syncId >= 0) {
                    this.sendOffersToPlayer();
                }
                this.player.method_7353(class_2561.method_43470("This village is currently out of that stock."), true);
                return;
            }

            // On success, method_8244 is called on the offer and one trade is recorded. The
            // rebuild then picks up the new level and stock, so the fourth trade lifts level 1 to
            // 2 and unlocks two more specs.
            offer.method_8244();
            this.tradeProfile().recordTrade(this.village.getId());
            this.rebuildOffers();
            if (this.syncId >= 0) {
                this.sendOffersToPlayer();
            }
        }
    }

    /**
     * Menu factory passed to method_17355; it supplies the elder's display name and builds a
     * merchant handler around the elder.
     */
    private record Factory(AbstractKingdomVillageElderNpcEntity merchant, class_2561 displayName) implements class_3908 {
        @Override
        public class_2561 method_5476() {
            return this.displayName;
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
            return new class_1728(syncId, playerInventory, this.merchant);
        }
    }

    /**
     * price is in the paying item before any doubling, stockCost is the amount consumeStock
     * removes, and sellStack is what the player receives.
     */
    private record OfferSpec(int price, int stockCost, class_1799 sellStack, int merchantExperience) {
    }
}
