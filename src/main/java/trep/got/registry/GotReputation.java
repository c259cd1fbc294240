/*
 * Sets up the reputation feature: the /reputation admin command tree, carrying a player's
 * reputation profile over when the player object is replaced, the experience service's own
 * registration, and the loading of title help text. The set title, add experience and remove
 * experience commands each hand the work to ReputationExperienceService, report back to the
 * command source and return 1. Title ids for completion come from ReputationTitle.ALL.
 */
package trep.got.registry;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;

public final class GotReputation {
    private GotReputation() {
    }

    public static void initialize() {
        CommandRegistrationCallback.EVENT.register(GotReputation::registerCommands);
        ServerPlayerEvents.COPY_FROM.register(GotReputation::copyProfile);
        ReputationExperienceService.register();
        // Title help is loaded eagerly here. GotReputationTitles.get would also load it lazily if
        // this had not run yet.
        GotReputationTitles.initialize();
    }

    /**
     * The alive flag is ignored, so the profile is copied whether the player died or not.
     */
    private static void copyProfile(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        ReputationProfile source = ((PlayerReputationHolder) oldPlayer).got$getReputationProfile();
        ((PlayerReputationHolder) newPlayer).got$getReputationProfile().copyFrom(source);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registries,
            class_2170.class_5364 environment
    ) {
        // The tree is reputation set <player> <title>, and reputation exp add or remove <player>
        // <amount>. The requires predicate on the root, checked at level 2, covers every
        // subcommand. Both amount arguments reject values below 1, so the executors always get a
        // positive amount.
        dispatcher.register(class_2170.method_9247("reputation")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("title", StringArgumentType.word())
                                        .suggests(GotReputation::suggestTitles)
                                        .executes(ctx -> executeSetTitle(ctx,
                                                class_2186.method_9315(ctx, "player"),
                                                StringArgumentType.getString(ctx, "title"))))))
                .then(class_2170.method_9247("exp")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> executeAddExp(ctx,
                                                        class_2186.method_9315(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> executeRemoveExp(ctx,
                                                        class_2186.method_9315(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "amount")))))))
        );
    }

    private static CompletableFuture<Suggestions> suggestTitles(
            CommandContext<class_2168> context,
            SuggestionsBuilder builder
    ) {
        // Suggestions are only hints; the title argument is a single word, so any word the sender
        // types reaches executeSetTitle.
        return class_2172.method_9264(ReputationTitle.ALL.stream().map(ReputationTitle::getId), builder);
    }

    /**
     * The typed id is resolved with ReputationTitle.byId and passed straight to the service.
     */
    private static int executeSetTitle(CommandContext<class_2168> context, class_3222 player, String titleId) {
        ReputationTitle title = ReputationTitle.byId(titleId);
        ReputationExperienceService.setTitle(player, title);
        // The message is built inside a supplier, so the text is created only when the feedback is
        // actually produced.
        context.getSource().method_9226(
                () -> class_2561.method_43470("Set reputation title of " + player.method_5477().getString() + " to " + title.getDisplayName()),
                true
        );
        return 1;
    }

    /**
     * The amount is at least 1 because of the argument bound above. How experience maps to titles
     * is left to ReputationExperienceService.
     */
    private static int executeAddExp(CommandContext<class_2168> context, class_3222 player, int amount) {
        ReputationExperienceService.addExperience(player, amount);
        context.getSource().method_9226(
                () -> class_2561.method_43470("Added " + amount + " reputation exp to " + player.method_5477().getString()),
                true
        );
        return 1;
    }

    /**
     * This mirrors executeAddExp; any lower limit on experience is handled inside
     * removeExperience.
     */
    private static int executeRemoveExp(CommandContext<class_2168> context, class_3222 player, int amount) {
        ReputationExperienceService.removeExperience(player, amount);
        context.getSource().method_9226(
                () -> class_2561.method_43470("Removed " + amount + " reputation exp from " + player.method_5477().getString()),
                true
        );
        return 1;
    }
}
