/*
 * Declares the Meereen kingdom, giving the superclass its display name, a key from "agob" and
 * "meereen", Faith of the Seven and Essos culture.
 */
package trep.got.kingdom.essos;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class MeereenKingdom extends Kingdom {
    public MeereenKingdom() {
        super("Meereen", class_2960.method_60655("agob", "meereen"), Religion.FAITH_OF_THE_SEVEN,
                Culture.ESSOS);
    }
}
