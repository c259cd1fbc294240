/*
 * Groups a castle's origin position, its size vector and the banner position.
 */
package trep.got.registry;

import net.minecraft.class_2338;
import net.minecraft.class_2382;

record DynamicStoneCastleLayout(class_2338 origin, class_2382 size, class_2338 bannerPos) {
}
