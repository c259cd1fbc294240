/*
 * Declares the Pentos kingdom, giving the superclass its display name, a key from "agob" and
 * "pentos", Faith of the Seven and Essos culture.
 */
package trep.got.kingdom.essos;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class PentosKingdom extends Kingdom {
    public PentosKingdom() {
        super("Pentos", class_2960.method_60655("agob", "pentos"), Religion.FAITH_OF_THE_SEVEN,
                Culture.ESSOS);
    }
}
