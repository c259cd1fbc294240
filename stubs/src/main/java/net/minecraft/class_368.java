// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Toast, a popup the toast
// manager shows, 160x32 unless it says otherwise. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_368 {
    class_368.class_369 method_1986(class_332 context, class_374 manager, long startTime);  // draw

    default int method_29049() { return 160; }  // getWidth

    default int method_29050() { return 32; }  // getHeight

    enum class_369 {  // Visibility
        field_2209,  // HIDE
        field_2210;  // SHOW
    }
}
