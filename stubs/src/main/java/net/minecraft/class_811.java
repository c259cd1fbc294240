// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelTransformationMode, how an
// item model is placed (in a GUI, on the ground, fixed in a frame or on a block).
package net.minecraft;

public enum class_811 {
    field_4317,
    field_4318,
    field_4319;
}
