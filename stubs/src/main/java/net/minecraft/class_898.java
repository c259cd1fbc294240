// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityRenderDispatcher; an
// entity is drawn by the renderer made from its type's registered factory (Fabric's
// EntityRendererRegistry), moved to the given offset. A plain host class written from the mod's
// calls; rendering draws nothing.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {  // render
        class_1299<?> type = entity.method_5864();
        class_5617<?> factory = EntityRendererRegistry.get(type);
        if (factory == null) {
            return;
        }
        // Built on first use per type; the game builds all at resource reload.
        class_897<E> renderer = (class_897<E>) this.renderers.computeIfAbsent(type,
            key -> factory.create(new class_5617.class_5618(class_310.method_1551())));
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
