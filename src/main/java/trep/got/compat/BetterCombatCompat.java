/*
 * Reports through the Fabric loader whether the "bettercombat" mod is present, and answers the
 * spear-controls query with true for any entity, loaded or not.
 */
package trep.got.compat;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;

public final class BetterCombatCompat {
    private static final String BETTER_COMBAT_MOD_ID = "bettercombat";

    private BetterCombatCompat() {
    }

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded(BETTER_COMBAT_MOD_ID);
    }

    public static boolean shouldUseNativePlayerSpearControls(class_1309 entity) {
        return true;
    }
}
