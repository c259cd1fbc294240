/*
 * Declares The Stormlands kingdom, giving the superclass its display name, a key from "agob" and
 * "the_stormlands", Faith of the Seven and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class StormlandsKingdom extends Kingdom {
    public StormlandsKingdom() {
        super("The Stormlands", class_2960.method_60655("agob", "the_stormlands"), Religion.FAITH_OF_THE_SEVEN,
                Culture.WESTEROS);
    }
}
