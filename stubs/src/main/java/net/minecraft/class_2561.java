// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.brigadier.Message;

// yarn: text/Text. Texts are MutableTexts: a content (literal string or translation key), a style
// and appended siblings; getString() and toString() give the plain string.
public interface class_2561 extends Message, class_5348 {
    class_7417 method_10851();  // getContent

    class_5250 method_27661();  // copy

    class_5481 method_30937();  // asOrderedText

    static class_5250 method_43470(String arg0) { return new class_5250(new class_5250.Literal(arg0)); }  // literal

    static class_5250 method_43471(String arg0) { return new class_5250(new class_2588(arg0, new Object[0])); }  // translatable

    static class_5250 method_43469(String arg0, Object... arg1) { return new class_5250(new class_2588(arg0, arg1)); }  // translatable

    static class_5250 method_43473() { return method_43470(""); }  // empty
}
