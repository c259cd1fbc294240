/*
 * Ties an anchor block position to a castle's id and name.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record WeirwoodAnchor(String castleId, String castleName, class_2338 anchorPos) {
    }
