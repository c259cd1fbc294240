/*
 * One client-side update step, run once per tick for an entity of type T.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ClientPhysicsMechanic<T> {
    void tick(T entity);
}
