/*
 * Adds a "When firing:" section to item tooltips on the client. initialize registers a tooltip
 * callback that hands each stack to appendTooltip. appendTooltip asks RangedWeaponStatHelper for
 * stats, passing the current player and, when field_1687 is set, its registry manager. Stacks for
 * which no stats resolve get no extra lines.
 */
package trep.got.client.item;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5455;

import trep.got.item.RangedWeaponStatHelper;
import trep.got.item.RangedWeaponStats;

@Environment(EnvType.CLIENT)
public final class RangedWeaponTooltipHelper {
    private static final class_2583 HEADER_STYLE = class_2583.field_24360.method_10977(class_124.field_1080).method_10978(false);
    private static final class_2583 VALUE_STYLE = class_2583.field_24360.method_10977(class_124.field_1077).method_10978(false);

    private RangedWeaponTooltipHelper() {
    }

    public static void initialize() {
        // Each call registers another listener, so initialize should run once during client setup
        // or the section would be appended once per registration.
        ItemTooltipCallback.EVENT.register((stack, context, type, tooltip) -> appendTooltip(stack, tooltip));
    }

    private static void appendTooltip(class_1799 stack, List<class_2561> tooltip) {
        class_310 client = class_310.method_1551();
        // When field_1687 is null, resolve receives a null registry manager and has to cope with
        // that case.
        class_5455 registryManager = client.field_1687 == null ? null : client.field_1687.method_30349();
        RangedWeaponStats stats = RangedWeaponStatHelper.resolve(stack, client.field_1724, registryManager);
        if (stats == null) {
            return;
        }

        // The blank separator is only added after stats are known, so tooltips of other items stay
        // unchanged.
        tooltip.add(class_2561.method_43473());
        tooltip.add(class_2561.method_43470("When firing:").method_10862(HEADER_STYLE));
        tooltip.add(class_2561.method_43470("Attack Damage " + stats.attackDamage()).method_10862(VALUE_STYLE));
        tooltip.add(class_2561.method_43470("Reload Speed " + formatReload(stats)).method_10862(VALUE_STYLE));
    }

    private static String formatReload(RangedWeaponStats stats) {
        // Locale.ROOT keeps the dot as decimal separator whatever the user's locale, so 1.5
        // seconds renders as "1.50s".
        return String.format(Locale.ROOT, "%.2fs", stats.reloadSeconds());
    }
}
