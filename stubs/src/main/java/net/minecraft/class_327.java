// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): TextRenderer. It measures text
// by its length, a fixed width per character (texts by their string), and wraps text into
// lines of whole words that fit a width. A plain host class written from the mod's calls; draws
// nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Width of every character, in pixels. */
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;  // fontHeight

    public int method_1727(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }  // getWidth

    public int method_27525(class_5348 text) { return this.method_1727(text.getString()); }  // getWidth

    public String method_27523(String text, int width) {  // trimToWidth
        int chars = Math.max(0, width / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    public List<class_5481> method_1728(class_5348 text, int width) {  // wrapLines
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(class_2561.method_43470(line.toString()).method_30937());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(class_2561.method_43470(line.toString()).method_30937());
        }
        return lines;
    }
}
