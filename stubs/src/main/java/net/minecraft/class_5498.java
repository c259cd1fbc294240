// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Perspective, the camera mode;
// first person (the options' default) and the front view the mod checks for.
package net.minecraft;

public enum class_5498 {
    field_26664,  // FIRST_PERSON
    field_26666;  // THIRD_PERSON_FRONT
}
