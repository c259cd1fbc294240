// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

// yarn: command/CommandSource
public interface class_2172 {
    default boolean method_9259(int arg0) { return false; }  // hasPermissionLevel

    default Collection<String> method_9269() { return List.of(); }  // getEntitySuggestions

    /**
     * Matches prefixes only; Minecraft also matches after an underscore in the candidate.
     */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> arg0, SuggestionsBuilder arg1) {  // suggestMatching: candidates starting with what was typed
        String remaining = arg1.getRemainingLowerCase();
        for (String candidate : arg0) if (candidate.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) arg1.suggest(candidate);
        return arg1.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9264(Stream<String> arg0, SuggestionsBuilder arg1) {  // suggestMatching
        return method_9265(arg0::iterator, arg1);
    }
}
