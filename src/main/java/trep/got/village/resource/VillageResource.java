/*
 * Base type for a village resource, holding a final id and display name. Subclasses must supply an
 * icon stack; the icon texture defaults to null and the horse flag to false unless overridden.
 */
package trep.got.village.resource;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public abstract class VillageResource {
    private final class_2960 id;
    private final class_2561 displayName;

    public VillageResource(class_2960 id, class_2561 displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public class_2960 getId() {
        return id;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }

    public abstract class_1799 getIconStack();

    /**
     * Callers must handle null, which every subclass that does not override this returns.
     */
    @Nullable
    public class_2960 getIconTexture() {
        return null;
    }

    public boolean isHorse() {
        return false;
    }
}
