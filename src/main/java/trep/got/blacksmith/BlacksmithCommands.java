/*
 * Registers an operator command that grants blacksmith kingdom unlocks to a target player, either
 * every unlockable tab or one named tab. The named path completes names from
 * BlacksmithKingdomUnlocks.unlockableKingdomTabs() and resolves the typed text back to an id. It
 * then checks that the player is a PlayerSkillHolder, and only after that writes to the skill
 * profile. Feedback uses displayKingdomName, and a command result of 0 marks failure.
 */
package trep.got.blacksmith;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import trep.got.kingdom.Kingdom;
import trep.got.registry.GotKingdoms;
import trep.got.skill.PlayerSkillHolder;

public final class BlacksmithCommands {
    private BlacksmithCommands() {
    }

    public static void initialize() {
        // The command tree is built each time Fabric fires this registration event, not here.
        CommandRegistrationCallback.EVENT.register(BlacksmithCommands::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        // Builds /blacksmith <player> all and /blacksmith <player> <kingdom>, and the whole tree
        // needs permission level 2. The kingdom argument is greedy, so all remaining text, spaces
        // included, reaches resolveKingdomId as one string.
        dispatcher.register(class_2170.method_9247("blacksmith")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9247("all")
                                .executes(context -> executeUnlockAll(context, class_2186.method_9315(context, "player"))))
                        .then(class_2170.method_9244("kingdom", StringArgumentType.greedyString())
                                .suggests(BlacksmithCommands::suggestKingdoms)
                                .executes(context -> executeUnlockKingdom(
                                        context,
                                        class_2186.method_9315(context, "player"),
                                        StringArgumentType.getString(context, "kingdom")
                                )))));
    }

    private static CompletableFuture<Suggestions> suggestKingdoms(
            CommandContext<class_2168> context,
            SuggestionsBuilder builder
    ) {
        // Suggests tab paths without their namespace; resolveKingdomId accepts these because it
        // compares against the path as well as the full id.
        return class_2172.method_9264(
                BlacksmithKingdomUnlocks.unlockableKingdomTabs().stream().map(class_2960::method_12832),
                builder
        );
    }

    /**
     * Tabs already unlocked are skipped, and a false from unlockBlacksmithKingdom is not counted.
     * Returns the number newly granted, or 1 when nothing was new so the run still counts as
     * success; it returns 0 only when the player is not a PlayerSkillHolder.
     */
    private static int executeUnlockAll(CommandContext<class_2168> context, class_3222 player) {
        if (!(player instanceof PlayerSkillHolder skillHolder)) {
            context.getSource().method_9213(class_2561.method_43470("That player cannot receive blacksmith unlocks."));
            return 0;
        }

        int granted = 0;
        for (class_2960 kingdomId : BlacksmithKingdomUnlocks.unlockableKingdomTabs()) {
            if (BlacksmithKingdomUnlocks.isUnlocked(player, kingdomId)) {
                continue;
            }

            if (skillHolder.got$getSkillProfile().unlockBlacksmithKingdom(kingdomId)) {
                granted++;
            }
        }

        // An effectively final copy is needed because the feedback lambda cannot capture the
        // changing loop counter.
        int finalGranted = granted;
        context.getSource().method_9226(
                () -> class_2561.method_43470("Unlocked " + finalGranted + " blacksmith kingdoms for " + player.method_5477().getString() + ".")
                        .method_27692(class_124.field_1065),
                true
        );
        return finalGranted > 0 ? finalGranted : 1;
    }

    /**
     * Checks the name before the player, then checks for an existing unlock, which answers with a
     * notice and returns 1 rather than failing. Only a false from unlockBlacksmithKingdom past
     * those checks gives the generic error.
     */
    private static int executeUnlockKingdom(CommandContext<class_2168> context, class_3222 player, String kingdomName) {
        class_2960 kingdomId = resolveKingdomId(kingdomName);
        if (kingdomId == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown blacksmith kingdom '" + kingdomName + "'."));
            return 0;
        }

        if (!(player instanceof PlayerSkillHolder skillHolder)) {
            context.getSource().method_9213(class_2561.method_43470("That player cannot receive blacksmith unlocks."));
            return 0;
        }

        if (BlacksmithKingdomUnlocks.isUnlocked(player, kingdomId)) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470(player.method_5477().getString() + " already has " + displayKingdomName(kingdomId) + " unlocked.")
                            .method_27692(class_124.field_1054),
                    true
            );
            return 1;
        }

        if (!skillHolder.got$getSkillProfile().unlockBlacksmithKingdom(kingdomId)) {
            context.getSource().method_9213(class_2561.method_43470("Could not unlock that blacksmith kingdom."));
            return 0;
        }

        context.getSource().method_9226(
                () -> class_2561.method_43470("Unlocked " + displayKingdomName(kingdomId) + " blacksmith recipes for " + player.method_5477().getString() + ".")
                        .method_27692(class_124.field_1065),
                true
        );
        return 1;
    }

    private static class_2960 resolveKingdomId(String kingdomName) {
        // Trimmed and lower-cased with Locale.ROOT, so ' Iron ' becomes 'iron' and matches a tab
        // whose path is iron; null or blank input yields null.
        String normalized = kingdomName == null ? "" : kingdomName.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return null;
        }

        for (class_2960 kingdomId : BlacksmithKingdomUnlocks.unlockableKingdomTabs()) {
            if (kingdomId.method_12832().equals(normalized) || kingdomId.toString().equals(normalized)) {
                return kingdomId;
            }
        }

        // Names without a namespace fall back to the mod's own namespace
        class_2960 parsed = class_2960.method_12829(normalized.contains(":") ? normalized : "agob:" + normalized);
        // Even a parsed id is returned only if it is in the unlockable list; anything else, or
        // text that method_12829 rejects, gives null.
        return parsed != null && BlacksmithKingdomUnlocks.unlockableKingdomTabs().contains(parsed) ? parsed : null;
    }

    /**
     * Material tabs show Copper, Iron or Steel, or the raw path for any other material. Other ids
     * show the registered kingdom's name, or the full id string when GotKingdoms has none. Null
     * gives an empty string.
     */
    private static String displayKingdomName(class_2960 kingdomId) {
        if (kingdomId == null) {
            return "";
        }

        if (BlacksmithKingdomUnlocks.isMaterialTab(kingdomId)) {
            return switch (kingdomId.method_12832()) {
                case "copper" -> "Copper";
                case "iron" -> "Iron";
                case "steel" -> "Steel";
                default -> kingdomId.method_12832();
            };
        }

        Kingdom kingdom = GotKingdoms.get(kingdomId);
        return kingdom == null ? kingdomId.toString() : kingdom.getName();
    }
}
