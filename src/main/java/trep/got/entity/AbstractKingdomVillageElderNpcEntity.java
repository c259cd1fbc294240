/*
 * Makes the elder NPC a class_1915 merchant whose trades can be driven by an optional
 * VillageTradeSession. The customer, the offer list and the trade experience are fields on the
 * entity. method_8259 with null drops the session, which resets the offers and experience. While a
 * session is attached, method_8262 and method_8258 hand off to it. Without one, method_8262 calls
 * method_8244 on the offer, and method_8258 does nothing.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_1937;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.GotItems;

public abstract class AbstractKingdomVillageElderNpcEntity extends AbstractKingdomNpcEntity implements class_1915 {
    @Nullable
    private class_1657 tradeCustomer;
    /**
     * Starts as an empty class_1916 and is swapped for a fresh empty one whenever the session is
     * cleared, so offers are not kept past a cleared session.
     */
    private class_1916 tradeOffers = new class_1916();
    private int tradeExperience;
    @Nullable
    private VillageTradeSession tradeSession;

    protected AbstractKingdomVillageElderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.ELDER;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(GotItems.COPPER_HOE);
    }

    /**
     * Null detaches the session and resets offers to empty and experience to 0; a non-null session
     * leaves the current offers and experience untouched.
     */
    public void setVillageTradeSession(@Nullable VillageTradeSession tradeSession) {
        this.tradeSession = tradeSession;
        if (tradeSession == null) {
            this.tradeOffers = new class_1916();
            this.tradeExperience = 0;
        }
    }

    @Override
    public void method_8259(@Nullable class_1657 customer) {
        // The customer is stored first and only then is the session cleared for null, so ending a
        // trade with a null customer resets all trade state in one call.
        this.tradeCustomer = customer;
        if (customer == null) {
            this.setVillageTradeSession(null);
        }
    }

    @Override
    @Nullable
    public class_1657 method_8257() {
        return this.tradeCustomer;
    }

    @Override
    public class_1916 method_8264() {
        return this.tradeOffers;
    }

    @Override
    public void method_8261(class_1916 offers) {
        this.tradeOffers = offers;
    }

    @Override
    public void method_8262(class_1914 offer) {
        // The return means method_8244 is called on the offer only when no session is attached.
        if (this.tradeSession != null) {
            this.tradeSession.trade(offer);
            return;
        }

        offer.method_8244();
    }

    @Override
    public void method_8258(class_1799 stack) {
        if (this.tradeSession != null) {
            this.tradeSession.onSellingItem(stack);
        }
    }

    @Override
    public int method_19269() {
        return this.tradeExperience;
    }

    @Override
    public void method_19271(int experience) {
        this.tradeExperience = experience;
    }

    @Override
    public boolean method_19270() {
        return true;
    }

    @Override
    public class_3414 method_18010() {
        return class_3417.field_14815;
    }

    @Override
    public boolean method_38069() {
        return this.method_37908().method_8608();
    }

    /**
     * Only trade must be implemented; onSellingItem defaults to an empty body, so a session that
     * ignores these item notifications need not override it.
     */
    public interface VillageTradeSession {
        void trade(class_1914 offer);

        default void onSellingItem(class_1799 stack) {
        }
    }
}
