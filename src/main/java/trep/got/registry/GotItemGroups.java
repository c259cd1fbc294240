package trep.got.registry;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import trep.got.GotMod;

/**
 * The mod's own creative tab, registered when this class loads. Its entries are every item
 * registered under the "agob" namespace, in registration order; the same items still also appear
 * in the vanilla tabs GotBlocks and GotItems add them to.
 */
public final class GotItemGroups {
    /**
     * Kept as its own key because initialize subscribes to the tab's entry event by it; it must
     * stay the key the tab is registered under below.
     */
    private static final class_5321<class_1761> AGOB_KEY = class_5321.method_29179(
            class_7924.field_44688,
            class_2960.method_60655(GotMod.MOD_ID, GotMod.MOD_ID)
    );

    private static final class_1761 AGOB = class_2378.method_39197(
            class_7923.field_44687,
            AGOB_KEY,
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemGroup.agob"))
                    .method_47320(() -> new class_1799(GotItems.GUIDEBOOK))
                    .method_47324()
    );

    private GotItemGroups() {
    }

    /**
     * Called after GotBlocks and GotItems, so every item of the mod is already registered when the
     * tab's entries are collected.
     */
    public static void initialize() {
        ItemGroupEvents.modifyEntriesEvent(AGOB_KEY).register(entries -> {
            // The whole item registry is walked each time entries are collected, so an item of
            // this namespace from any class shows up without being listed here.
            for (class_1792 item : class_7923.field_41178) {
                // Only the id's namespace is compared, so items of other mods are skipped even if
                // their path matches.
                if (GotMod.MOD_ID.equals(class_7923.field_41178.method_10221(item).method_12836())) {
                    entries.method_45421(item);
                }
            }
        });
    }
}
