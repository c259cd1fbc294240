// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

/** An entity added to or removed from a server world. */
public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, world) -> {
                for (Load listener : listeners) {
                    listener.onLoad(entity, world);
                }
            });

    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, world) -> {
                for (Unload listener : listeners) {
                    listener.onUnload(entity, world);
                }
            });

    static {
        // Fabric's hook into the server world: an entity put into or taken out of it fires the event.
        class_1937.ENTITY_LOAD_LISTENERS.add((entity, world) -> {
            if (world instanceof class_3218 serverWorld) {
                ENTITY_LOAD.invoker().onLoad(entity, serverWorld);
            }
        });
        class_1937.ENTITY_UNLOAD_LISTENERS.add((entity, world) -> {
            if (world instanceof class_3218 serverWorld) {
                ENTITY_UNLOAD.invoker().onUnload(entity, serverWorld);
            }
        });
    }

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(class_1297 entity, class_3218 world);
    }
}
