/*
 * Declares the Wildlings kingdom, giving the superclass its display name, a key from "agob" and
 * "wildling", the Old Gods and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class WildlingKingdom extends Kingdom {
    public WildlingKingdom() {
        super("Wildlings", class_2960.method_60655("agob", "wildling"), Religion.OLD_GODS_OF_THE_FOREST,
                Culture.WESTEROS);
    }
}
