/*
 * Contract for logic run once per tick on one entity of type T.
 */
package trep.got.physics;

import net.minecraft.class_1297;

public interface PhysicsMechanic<T extends class_1297> {
    void tick(T entity);
}
