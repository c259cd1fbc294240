// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SoundManager; there is no
// audio, it keeps the sounds it was asked to play. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1144 {
    private final List<class_1113> played = new CopyOnWriteArrayList<>();

    public void method_4873(class_1113 sound) { this.played.add(sound); }  // play
}
