// Stand-in for Brigadier (com.mojang.brigadier): written from the mod's calls.
package com.mojang.brigadier;

/** A text shown to the user (error messages, suggestion tooltips). */
public interface Message {
    String getString();
}
