/*
 * A castle's id and name together with the block position predicted for its site.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record PredictedWeirwoodSite(String castleId, String castleName, class_2338 pos) {
    }
