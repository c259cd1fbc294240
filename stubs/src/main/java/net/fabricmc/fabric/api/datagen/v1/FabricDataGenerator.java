// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;

/** The data generator handed to datagen entry points; this stand-in runs no providers. */
public final class FabricDataGenerator {
    private final Path outputPath;
    private final String modId;

    public FabricDataGenerator(Path outputPath, String modId) {
        this.outputPath = outputPath;
        this.modId = modId;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public String getModId() {
        return modId;
    }
}
