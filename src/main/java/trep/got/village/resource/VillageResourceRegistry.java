/*
 * Keeps village resources keyed by id in a LinkedHashMap, so lookups are by id and getAll iterates
 * in registration order.
 */
package trep.got.village.resource;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class VillageResourceRegistry {
    private final Map<class_2960, VillageResource> resources = new LinkedHashMap<>();

    /**
     * A second resource with the same id replaces the first but keeps its original position in the
     * order. The argument is returned so registration can be used inline in an assignment.
     */
    public VillageResource register(VillageResource resource) {
        this.resources.put(resource.getId(), resource);
        return resource;
    }

    /**
     * Returns null for an unknown id.
     */
    public VillageResource get(class_2960 id) {
        return this.resources.get(id);
    }

    /**
     * Returns a live view of the map values rather than a snapshot.
     */
    public Collection<VillageResource> getAll() {
        return this.resources.values();
    }
}
