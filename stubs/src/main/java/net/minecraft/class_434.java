// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): DownloadingTerrainScreen, the
// waiting screen; it closes itself on a tick once its supplier says so. A plain host class written
// from the mod's calls; rendering draws nothing.
package net.minecraft;

import java.util.function.BooleanSupplier;

public class class_434 extends class_437 {
    private final BooleanSupplier shouldClose;
    private final class_434.class_9678 worldEntryReason;

    public class_434(BooleanSupplier shouldClose, class_434.class_9678 worldEntryReason) {
        super(class_2561.method_43473());
        this.shouldClose = shouldClose;
        this.worldEntryReason = worldEntryReason;
    }

    @Override
    public void method_25393() {  // tick
        // Closes only on the supplier here; the game also times out.
        if (this.shouldClose.getAsBoolean()) {
            this.method_25419();
        }
    }

    @Override
    public boolean method_25422() { return false; }  // shouldCloseOnEsc

    @Override
    public boolean method_25421() { return false; }  // shouldPause

    public enum class_9678 {  // WorldEntryReason
        field_51489;
    }
}
