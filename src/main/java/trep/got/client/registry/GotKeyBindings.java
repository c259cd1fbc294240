/*
 * Declares the mod's client key bindings as static constants, each registered with Fabric's
 * KeyBindingHelper while the class initializes; calling the empty initialize() only forces that
 * initialization to happen.
 */
package trep.got.client.registry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public final class GotKeyBindings {
    /**
     * Shared category string passed to every binding built by register.
     */
    public static final String CATEGORY = "category.agob";

    /**
     * Each constant is registered once, when the class first initializes; the number is the
     * default key code handed to the class_304 constructor.
     */
    public static final class_304 COMMANDER_MODE = register("key.agob.commander_mode", 82);
    public static final class_304 COMMAND_CHARGE = register("key.agob.command_charge", 86);
    public static final class_304 COMMAND_MOVE = register("key.agob.command_move", 66);
    public static final class_304 COMMAND_FORMATION = register("key.agob.command_formation", 78);
    public static final class_304 COMMAND_RECALL = register("key.agob.command_recall", 77);
    public static final class_304 COMMAND_FOLLOW_ME = register("key.agob.command_follow_me", 44);
    public static final class_304 COMMAND_HALT = register("key.agob.command_halt", 46);
    public static final class_304 MAIN_MENU = register("key.agob.main_menu", 74);
    public static final class_304 KINGDOM_SCREEN = register("key.agob.kingdom_screen", 75);
    public static final class_304 MAP_TELEPORT = register("key.agob.map_teleport", 72);
    public static final class_304 DRAGON_DRACARYS = register("key.agob.dragon_dracarys", 45);

    private GotKeyBindings() {
    }

    /**
     * Has no body; calling it triggers class initialization, which runs every register call above
     * if it has not run yet.
     */
    public static void initialize() {
    }

    /**
     * Returns whatever KeyBindingHelper.registerKeyBinding gives back, and that value is what each
     * constant holds.
     */
    private static class_304 register(String translationKey, int keyCode) {
        return KeyBindingHelper.registerKeyBinding(new class_304(translationKey,
                class_3675.class_307.field_1668,
                keyCode,
                CATEGORY));
    }
}
