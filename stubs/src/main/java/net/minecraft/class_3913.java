// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/PropertyDelegate
public interface class_3913 {
    int method_17390(int arg0);  // get
    void method_17391(int arg0, int arg1);  // set
    int method_17389();  // size
}
