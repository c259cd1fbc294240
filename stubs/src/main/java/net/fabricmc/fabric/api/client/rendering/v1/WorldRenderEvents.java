// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Points of the world rendering; the stand-in renders nothing, so only a host that draws fires them. */
public final class WorldRenderEvents {
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(AfterTranslucent.class,
            listeners -> (context) -> {
                for (AfterTranslucent listener : listeners) {
                    listener.afterTranslucent(context);
                }
            });

    public static final Event<End> END = EventFactory.createArrayBacked(End.class,
            listeners -> (context) -> {
                for (End listener : listeners) {
                    listener.onEnd(context);
                }
            });

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
            listeners -> (context) -> {
                for (Last listener : listeners) {
                    listener.onLast(context);
                }
            });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
