/*
 * Three block states used for the surface, subsurface and deep layers.
 */
package trep.got.registry;

import net.minecraft.class_2680;

record SurfacePalette(class_2680 surface, class_2680 subsurface, class_2680 deep) {
    }
