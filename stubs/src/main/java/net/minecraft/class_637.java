// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientCommandSource, the
// client's side of command suggestions; the entity suggestion is the UUID of the entity under the
// crosshair. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_637 implements class_2172 {
    private final class_634 networkHandler;
    private final class_310 field_3725;  // client

    public class_637(class_634 networkHandler, class_310 client) {
        this.networkHandler = networkHandler;
        this.field_3725 = client;
    }

    @Override
    public Collection<String> method_9269() {  // getEntitySuggestions
        if (this.field_3725.field_1765 instanceof class_3966 hit) {
            return List.of(hit.method_17782().method_5667().toString());
        }
        return List.of();
    }
}
