// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

// yarn: command/argument/EntityArgumentType: a player name (or a UUID).
public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));

    public static class_2186 method_9305() { return new class_2186(); }  // player

    public String parse(StringReader reader) throws CommandSyntaxException { return reader.readUnquotedString(); }

    public static class_3222 method_9315(CommandContext<class_2168> arg0, String arg1) throws CommandSyntaxException {  // getPlayer
        String name = arg0.getArgument(arg1, String.class);
        for (class_3222 p : arg0.getSource().method_9211().method_3760().method_14571()) {
            if (p.method_5820().equals(name) || p.method_5845().equals(name)) return p;
        }
        throw PLAYER_NOT_FOUND.create();
    }
}
