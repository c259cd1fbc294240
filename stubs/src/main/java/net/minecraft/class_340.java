// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): DebugHud, the F3 screen; its
// left column starts empty. A plain host class written from the mod's calls; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_340 {
    protected List<String> method_1835() { return new ArrayList<>(); }  // getLeftText
}
