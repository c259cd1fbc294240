// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.registry;

import net.minecraft.class_2248;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** How fast blocks catch fire (burn chance) and spread it (spread chance). */
public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();

    private final Map<class_2248, Entry> entries = new ConcurrentHashMap<>();

    private FlammableBlockRegistry() {
    }

    public static FlammableBlockRegistry getDefaultInstance() {
        return DEFAULT;
    }

    public void add(class_2248 block, int burnChance, int spreadChance) {
        // Stored here only; fire never reads it, unlike with Fabric API.
        entries.put(block, new Entry(burnChance, spreadChance));
    }

    public void add(class_2248 block, Entry entry) {
        entries.put(block, entry);
    }

    public void remove(class_2248 block) {
        entries.remove(block);
    }

    /** The entry of the block, or null. */
    public Entry get(class_2248 block) {
        return entries.get(block);
    }

    public record Entry(int burnChance, int spreadChance) {
        public int getBurnChance() {
            return burnChance;
        }

        public int getSpreadChance() {
            return spreadChance;
        }
    }
}
