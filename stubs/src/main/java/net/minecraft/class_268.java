// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

// yarn: scoreboard/Team
public class class_268 extends class_270 {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();
    private class_124 color;

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() { return name; }  // getName
    public void method_1141(class_124 arg0) { color = arg0; }  // setColor
    public Set<String> getPlayerList() { return members; }
}
