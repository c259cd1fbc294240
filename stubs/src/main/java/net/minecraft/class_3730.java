// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/SpawnReason
public enum class_3730 {
    field_16459, field_16467, field_16468, field_16472, field_16474, TRIAL_SPAWNER;

    public static boolean method_54987(class_3730 arg0) { return arg0 == TRIAL_SPAWNER; }  // isTrialSpawner
}
