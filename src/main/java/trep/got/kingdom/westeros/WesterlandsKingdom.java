/*
 * Declares The Westerlands kingdom, giving the superclass its display name, a key from "agob" and
 * "the_westerlands", Faith of the Seven and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class WesterlandsKingdom extends Kingdom {
    public WesterlandsKingdom() {
        super("The Westerlands", class_2960.method_60655("agob", "the_westerlands"), Religion.FAITH_OF_THE_SEVEN,
                Culture.WESTEROS);
    }
}
