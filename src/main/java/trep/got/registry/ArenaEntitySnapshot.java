/*
 * Groups a dimension key, arena id, position and an inside flag.
 */
package trep.got.registry;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

record ArenaEntitySnapshot(class_5321<class_1937> dimension, String arenaId, class_243 pos, boolean inside) {
}
