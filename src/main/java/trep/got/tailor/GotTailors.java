/*
 * Server-side logic for the tailor screen: handleAction equips or crafts a shirt or pants design
 * for a player, discoverFromFabric records designs learned from clothing fabric, and sync sends
 * the player's whole tailor state back to the client. State lives in the player's
 * PlayerCharacterProfile and its PlayerTailorProfile, and ensureDefaultUnlocked runs before tailor
 * state is read so default clothes count as unlocked. Crafting needs a matching tailor recipe from
 * the server's recipe list, a nearby matching block, the recipe's ingredients and, unless the dye
 * is none, DYE_CRAFT_COST dye items, all checked before anything is taken. Most paths end with
 * sync so the client's view is corrected even when a request is rejected.
 */
package trep.got.tailor;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_8786;

import trep.got.blacksmith.BlacksmithRecipeIngredient;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.character.PlayerTailorProfile;
import trep.got.network.TailorStatePayload;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotRecipes;

public final class GotTailors {
    /**
     * Number of dye items of the chosen color spent per dyed craft; hasDye and consumeDye both use
     * it.
     */
    public static final int DYE_CRAFT_COST = 4;
    /**
     * Half-width of the cube searched by hasNearbyLoom: 4 covers offsets -4 to +4 on each axis, 9
     * x 9 x 9 = 729 positions.
     */
    public static final int LOOM_CRAFT_RANGE = 4;

    /**
     * Outcome of discoverFromFabric: DISCOVERED when at least one slot was newly recorded,
     * ALREADY_KNOWN when the design was valid but each matching slot was already discovered or
     * unlocked, INVALID otherwise.
     */
    public enum DiscoveryResult {
        DISCOVERED,
        ALREADY_KNOWN,
        INVALID
    }

    private GotTailors() {
    }

    public static void open(class_3222 player) {
        // The only call that asks the client to open the screen; the other syncs just refresh it.
        sync(player, true);
    }

    public static void handleAction(class_3222 player, String action, String slot, String clothingId, String dyeId) {
        // Malformed requests are dropped without even a sync.
        if (!isValidSlot(slot) || clothingId == null || clothingId.isBlank()) {
            return;
        }
        // Blank or unrecognized dye names become none, so later checks see only none or a
        // recognized color.
        dyeId = normalizeDye(dyeId);

        PlayerCharacterProfile characterProfile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        PlayerTailorProfile tailorProfile = characterProfile.getTailorProfile();
        ensureDefaultUnlocked(characterProfile);

        // Undiscovered designs can be neither equipped nor crafted; the sync undoes whatever the
        // client assumed.
        if (!tailorProfile.isDiscovered(slot, clothingId)) {
            sync(player, false);
            return;
        }

        if ("equip".equals(action)) {
            // Equipping needs this exact design and dye to be unlocked; otherwise only the sync
            // runs.
            if (tailorProfile.isDyeUnlocked(slot, clothingId, dyeId)) {
                equip(characterProfile, slot, clothingId, dyeId);
                GotCharacters.sendCharacterSelectionState(player);
            }
            sync(player, false);
            return;
        }

        // Crafting an already-unlocked combination does nothing but sync, so nothing is spent
        // twice. Actions other than equip and craft also fall through to the final sync.
        if ("craft".equals(action) && !tailorProfile.isDyeUnlocked(slot, clothingId, dyeId)) {
            Optional<TailorRecipe> recipe = findRecipe(player, slot, clothingId);
            // Every requirement is checked before anything is consumed, so a rejected craft leaves
            // the inventory untouched.
            if (recipe.isEmpty()
                    || !hasNearbyLoom(player)
                    || !hasIngredients(player.method_31548(), recipe.get())
                    || !hasDye(player.method_31548(), dyeId)) {
                sync(player, false);
                return;
            }

            consumeIngredients(player.method_31548(), recipe.get());
            consumeDye(player.method_31548(), dyeId);
            // Crafting with no dye unlocks the base design; a dyed craft unlocks only that color.
            if ("none".equals(dyeId)) {
                tailorProfile.unlock(slot, clothingId);
            } else {
                tailorProfile.unlockDye(slot, clothingId, dyeId);
            }
            // A successful craft equips the result at once and refreshes the character selection
            // state.
            equip(characterProfile, slot, clothingId, dyeId);
            GotCharacters.sendCharacterSelectionState(player);
        }

        sync(player, false);
    }

    public static void sync(class_3222 player, boolean openScreen) {
        PlayerCharacterProfile characterProfile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ensureDefaultUnlocked(characterProfile);
        PlayerTailorProfile tailorProfile = characterProfile.getTailorProfile();
        // Sends the skin profile, the discovered, unlocked and dye-unlocked lists, and the
        // attribute strings from ClothingPatternRegistry in one payload.
        ServerPlayNetworking.send(player, new TailorStatePayload(
                characterProfile.getSkinBuilderProfile(),
                tailorProfile.getDiscoveredClothing().toArray(String[]::new),
                tailorProfile.getUnlockedClothing().toArray(String[]::new),
                tailorProfile.getUnlockedDyeClothing().toArray(String[]::new),
                ClothingPatternRegistry.attributePayloads(),
                openScreen
        ));
    }

    private static void ensureDefaultUnlocked(PlayerCharacterProfile characterProfile) {
        characterProfile.getTailorProfile().unlockDefaultClothes(characterProfile.getSkinBuilderProfile());
    }

    public static DiscoveryResult discoverFromFabric(class_3222 player, String slot, String clothingId) {
        if (player == null || slot == null || clothingId == null || clothingId.isBlank()) {
            return DiscoveryResult.INVALID;
        }
        // Unlike handleAction, this path normalizes both inputs, and clothingId loses any .. the
        // same way ClothingPatternRegistry.attributesFor does.
        slot = slot.trim().toLowerCase(Locale.ROOT);
        clothingId = clothingId.trim().toLowerCase(Locale.ROOT).replace("..", "");

        PlayerCharacterProfile characterProfile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        PlayerTailorProfile tailorProfile = characterProfile.getTailorProfile();
        ensureDefaultUnlocked(characterProfile);

        boolean anyValid = false;
        boolean anyNew = false;

        // set covers shirt and pants at once: it is valid when either slot has a recipe and counts
        // as new when either slot gets recorded. Example: with only a shirt recipe for the id and
        // the shirt not yet known, the shirt is discovered and the result is DISCOVERED.
        if ("set".equals(slot)) {
            for (String partSlot : Set.of("shirt", "pants")) {
                if (findRecipe(player, partSlot, clothingId).isEmpty()) {
                    continue;
                }
                anyValid = true;
                // Designs already unlocked are not also marked discovered, so an unlocked design
                // is never reported as new.
                if (!tailorProfile.isDiscovered(partSlot, clothingId)
                        && !tailorProfile.isUnlocked(partSlot, clothingId)) {
                    tailorProfile.discover(partSlot, clothingId);
                    anyNew = true;
                }
            }
        } else if (!isValidSlot(slot) || findRecipe(player, slot, clothingId).isEmpty()) {
            return DiscoveryResult.INVALID;
        } else {
            anyValid = true;
            if (!tailorProfile.isDiscovered(slot, clothingId) && !tailorProfile.isUnlocked(slot, clothingId)) {
                tailorProfile.discover(slot, clothingId);
                anyNew = true;
            }
        }

        if (!anyValid) {
            return DiscoveryResult.INVALID;
        }

        // The client is resynced only for valid requests, including ones already known.
        sync(player, false);
        return anyNew ? DiscoveryResult.DISCOVERED : DiscoveryResult.ALREADY_KNOWN;
    }

    private static Optional<TailorRecipe> findRecipe(class_3222 player, String slot, String clothingId) {
        // Scans every recipe of the tailor type and returns the first whose normalized slot and
        // clothing id equal the arguments.
        return player.method_51469().method_8433().method_30027(GotRecipes.TAILOR_TYPE).stream()
                .map(class_8786::comp_1933)
                .filter(recipe -> recipe.matches(slot, clothingId))
                .findFirst();
    }

    private static void equip(PlayerCharacterProfile characterProfile, String slot, String clothingId, String dyeId) {
        PlayerSkinBuilderProfile skin = characterProfile.getSkinBuilderProfile();
        // Slots other than shirt and pants are ignored; both callers have already limited slot to
        // these.
        if ("shirt".equals(slot)) {
            characterProfile.setSkinBuilderProfile(skin.withShirt(clothingId, dyeId));
        } else if ("pants".equals(slot)) {
            characterProfile.setSkinBuilderProfile(skin.withPants(clothingId, dyeId));
        }
    }

    private static boolean hasIngredients(class_1263 inventory, TailorRecipe recipe) {
        for (BlacksmithRecipeIngredient ingredient : recipe.ingredients()) {
            // Compares against the total across all inventory slots, so an ingredient may be split
            // over several stacks.
            if (count(inventory, ingredient) < ingredient.count()) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasNearbyLoom(class_3222 player) {
        class_2338 origin = player.method_24515();
        // Returns on the first position whose block state is the required block.
        for (class_2338 pos : class_2338.method_25996(origin, LOOM_CRAFT_RANGE, LOOM_CRAFT_RANGE, LOOM_CRAFT_RANGE)) {
            if (player.method_51469().method_8320(pos).method_27852(class_2246.field_10083)) {
                return true;
            }
        }
        return false;
    }

    private static void consumeIngredients(class_1263 inventory, TailorRecipe recipe) {
        for (BlacksmithRecipeIngredient ingredient : recipe.ingredients()) {
            int remaining = ingredient.count();
            // Takes from stacks in inventory slot order until the ingredient's count is met,
            // shrinking each stack in place. Example: a count of 5 over stacks of 3 and 4 takes 3,
            // then 2.
            for (int slot = 0; slot < inventory.method_5439() && remaining > 0; slot++) {
                class_1799 stack = inventory.method_5438(slot);
                if (ingredient.ingredient().method_8093(stack)) {
                    int taken = Math.min(remaining, stack.method_7947());
                    stack.method_7934(taken);
                    remaining -= taken;
                }
            }
        }
    }

    private static int count(class_1263 inventory, BlacksmithRecipeIngredient ingredient) {
        int count = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (ingredient.ingredient().method_8093(stack)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private static boolean hasDye(class_1263 inventory, String dyeId) {
        if ("none".equals(dyeId)) {
            return true;
        }

        // Names the color lookup does not recognize give null and fail the check. Example: stacks
        // of 3 and 2 of the dye total 5, which meets the cost of 4.
        class_1767 color = class_1767.method_7793(dyeId, null);
        return color != null && countDye(inventory, color) >= DYE_CRAFT_COST;
    }

    private static void consumeDye(class_1263 inventory, String dyeId) {
        if ("none".equals(dyeId)) {
            return;
        }

        class_1767 color = class_1767.method_7793(dyeId, null);
        if (color == null) {
            return;
        }

        // Removes DYE_CRAFT_COST items of the matching dye in slot order; with stacks of 3 and 2
        // it takes 3, then 1.
        class_1769 dyeItem = class_1769.method_7803(color);
        int remaining = DYE_CRAFT_COST;
        for (int slot = 0; slot < inventory.method_5439() && remaining > 0; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_31574(dyeItem)) {
                int taken = Math.min(remaining, stack.method_7947());
                stack.method_7934(taken);
                remaining -= taken;
            }
        }
    }

    private static int countDye(class_1263 inventory, class_1767 color) {
        class_1769 dyeItem = class_1769.method_7803(color);
        int count = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_31574(dyeItem)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private static boolean isValidSlot(String slot) {
        // Only the exact lowercase names shirt and pants pass; no trimming happens here.
        return Set.of("shirt", "pants").contains(slot);
    }

    private static String normalizeDye(String dyeId) {
        if (dyeId == null || dyeId.isBlank()) {
            return "none";
        }
        String value = dyeId.trim().toLowerCase(Locale.ROOT);
        // Keeps a trimmed, lowercased name only when it is none or a recognized dye color;
        // anything else becomes none, so an unknown dye request is handled as undyed.
        return "none".equals(value) || class_1767.method_7793(value, null) != null ? value : "none";
    }
}
