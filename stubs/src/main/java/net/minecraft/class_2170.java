// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

// yarn: server/command/CommandManager
public class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String arg0) { return LiteralArgumentBuilder.literal(arg0); }  // literal
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String arg0, ArgumentType<T> arg1) { return RequiredArgumentBuilder.argument(arg0, arg1); }  // argument

    // yarn: server/command/CommandManager$RegistrationEnvironment
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED;
    }
}
