/*
 * Defines a drinkable brew that stores an age in days in its custom data and grants an extra
 * effect when an aged brew is drunk. Drinking from the hand goes through the normal consume path
 * and then gives back an empty cup. consumePlacedCup repeats the food, effect, statistic and sound
 * steps by hand for callers outside that path. Both paths call applyAgeBonus only on the server.
 * getAgeDays, setAgeDays and withAge share the age stored under AgeDays.
 */
package trep.got.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3468;
import net.minecraft.class_4174;
import net.minecraft.class_5328;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class BrewItem extends class_1792 {
    private static final String AGE_DAYS_KEY = "AgeDays";

    private final class_4174 foodComponent;
    private final List<class_2561> lore;
    private final @Nullable class_1792 emptyCupItem;

    public BrewItem(class_1792.class_1793 settings, class_4174 foodComponent, @Nullable class_1792 emptyCupItem, class_2561... lore) {
        // The food component is registered in the settings and also kept in a field, because
        // consumePlacedCup applies it directly.
        super(settings.method_19265(foodComponent));
        this.foodComponent = foodComponent;
        this.emptyCupItem = emptyCupItem;
        this.lore = List.of(lore);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_5328.method_29282(world, user, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Using the brew on a block delegates to CupPlacementHelper instead of drinking.
        return CupPlacementHelper.placeCup(context);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8946;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // The drink completes after 32 ticks of use.
        return 32;
    }

    @Override
    public class_3414 method_21831() {
        return class_3417.field_20613;
    }

    @Override
    public class_3414 method_21830() {
        return class_3417.field_20613;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        for (class_2561 line : this.lore) {
            // Lore lines are copied before styling, so the shared text instances stay unchanged.
            tooltip.add(line.method_27661().method_27692(class_124.field_1080));
        }

        int ageDays = getAgeDays(stack);
        // A stack with no age data reads as 0 and shows no age line.
        if (ageDays > 0) {
            tooltip.add(class_2561.method_43470("Aged " + ageDays + " days").method_27692(class_124.field_1077));
        }
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // The superclass applies the food and shrinks the stack first; result is what remains in
        // the hand.
        class_1799 result = super.method_7861(stack, world, user);
        if (!world.field_9236) {
            applyAgeBonus(user, stack);
        }

        if (user instanceof class_1657 player) {
            player.method_7259(class_3468.field_15372.method_14956(this));
            // Creative-mode players get no cup back.
            if (this.emptyCupItem != null && !player.method_31549().field_7477) {
                class_1799 emptyCup = new class_1799(this.emptyCupItem);
                // When the last brew was drunk, the cup replaces the emptied stack in the hand.
                // Otherwise it goes into the inventory, or is dropped when the inventory is full.
                if (result.method_7960()) {
                    return emptyCup;
                }

                if (!player.method_31548().method_7394(emptyCup)) {
                    player.method_7328(emptyCup, false);
                }
            }
        }

        return result;
    }

    public class_1799 consumePlacedCup(class_1937 world, class_1657 player, class_1799 stack) {
        // Hunger and saturation are applied directly here, because this method does not go through
        // method_7861.
        player.method_7344().method_7585(this.foodComponent.comp_2491(), this.foodComponent.comp_2492());
        for (class_4174.class_9423 effectEntry : this.foodComponent.comp_2495()) {
            // Each effect rolls independently and applies when a random float in [0, 1) is at or
            // below its probability, so a probability of 1.0 always applies.
            if (world.field_9229.method_43057() <= effectEntry.comp_2497()) {
                player.method_6092(new class_1293(effectEntry.comp_2496()));
            }
        }

        if (!world.field_9236) {
            applyAgeBonus(player, stack);
        }

        player.method_7259(class_3468.field_15372.method_14956(this));
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            this.method_21831(), player.method_5634(), 1.0F, 1.0F);
        // Returns the cup to hand to the player, or the empty stack when the brew has no cup item.
        // The brew stack itself is not decremented here.
        return this.emptyCupItem == null ? class_1799.field_8037 : new class_1799(this.emptyCupItem);
    }

    public class_4174 getFoodComponentDefinition() {
        return this.foodComponent;
    }

    public @Nullable class_1792 getEmptyCupItem() {
        return this.emptyCupItem;
    }

    public static int getAgeDays(class_1799 stack) {
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        // An empty custom-data component means the brew was never aged.
        if (customData.method_57458()) {
            return 0;
        }

        // A compound without the AgeDays key also reads as 0.
        return customData.method_57461().method_10550(AGE_DAYS_KEY);
    }

    public static void setAgeDays(class_1799 stack, int ageDays) {
        // Edits a copy of the current custom data and writes it back as a new component, so any
        // other keys are kept.
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // Negative ages are stored as 0.
        nbt.method_10569(AGE_DAYS_KEY, Math.max(0, ageDays));
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    public static class_1799 withAge(class_1799 stack, int ageDays) {
        // Ages a copy and leaves the input stack untouched.
        class_1799 aged = stack.method_7972();
        setAgeDays(aged, ageDays);
        return aged;
    }

    public static class_2561 itemLoreLine(String text) {
        return class_2561.method_43470(text);
    }

    // Brews aged two days or more grant an effect whose amplifier grows every two days.
    private static void applyAgeBonus(class_1309 user, class_1799 stack) {
        int ageDays = getAgeDays(stack);
        if (ageDays >= 2) {
            // Example: 2 or 3 days give amplifier 0, 4 or 5 days give 1, and 10 days give 4. The
            // effect lasts 200 ticks in each case.
            user.method_6092(new class_1293(
                class_1294.field_5922,
                200,
                Math.max(0, ageDays / 2 - 1)
            ));
        }
    }
}
