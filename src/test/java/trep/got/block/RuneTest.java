/*
 * Drives the shared player through an altar and then an anvil. It checks that nine rune fragments,
 * crafted while the selected faith is rhllor, give the fire rune at stored level 1. It then checks
 * that the anvil, using that rune as material, puts the rune's enchantment at level 1 on a
 * blacksmith hammer. The player's previous faith is restored in the finally block, and
 * SharedPlayer resets everything else after the test.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3914;
import net.minecraft.class_747;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.AltarCraftingScreenHandler;

class RuneTest extends SharedPlayer {
    @Test
    void altarTurnsNineFragmentsIntoTheFaithsRuneAndTheAnvilAppliesIt() {
        PlayerCharacterProfile character = ((PlayerCharacterHolder) Play.player()).got$getCharacterProfile();
        String religion = character.getSelectedReligionId();
        // The altar's result depends on the selected faith, so the faith is fixed here and the
        // saved value is put back below even when an assertion fails.
        character.setSelectedReligionId("rhllor");
        try {
            class_2338 altar = Play.pos(60, 0);
            Play.place(altar, GotBlocks.ALTAR);
            // The right-click is made with a zero-count fragment stack, which the game treats as
            // an empty hand.
            Play.hold(GotItems.RUNE_FRAGMENT, 0);
            Play.use(altar);
            AltarCraftingScreenHandler grid = assertInstanceOf(AltarCraftingScreenHandler.class, Play.player().field_7512);
            // Slots 1 to 9 form the grid and slot 0 holds the result, which is read straight after
            // filling without any click.
            for (int slot = 1; slot <= 9; slot++) {
                grid.method_7611(slot).method_7673(new class_1799(GotItems.RUNE_FRAGMENT, 1));
            }
            class_1799 rune = grid.method_7611(0).method_7677();
            assertEquals(GotItems.RUNE_FIRE, rune.method_7909());
            assertEquals(1, GotItems.RUNE_FIRE.getStoredLevel(rune));
            Play.player().method_7346();

            // The game's anvil, with the rune as its material, puts the rune's enchantment on a hammer.
            class_2338 anvil = Play.pos(61, 0);
            // No block is placed at pos(61, 0); the anvil screen is opened directly, with that
            // position only as its context.
            Play.player().method_17355(new class_747((syncId, inventory, player) ->
                    new class_1706(syncId, inventory, class_3914.method_17392(Play.world(), anvil)), class_2561.method_43470("anvil")));
            class_1706 forge = assertInstanceOf(class_1706.class, Play.player().field_7512);
            forge.method_7611(0).method_7673(new class_1799(GotItems.BLACKSMITH_HAMMER, 1));
            forge.method_7611(1).method_7673(rune.method_7972());
            class_1799 result = forge.method_7611(2).method_7677();
            assertEquals(GotItems.BLACKSMITH_HAMMER, result.method_7909());
            assertEquals(1, class_1890.method_8225(GotItems.RUNE_FIRE.getEnchantmentEntry(Play.world().method_30349()), result));
        } finally {
            character.setSelectedReligionId(religion);
        }
    }
}
