/*
 * Declares The Crownlands kingdom, giving the superclass its display name, a key from "agob" and
 * "the_crownlands", Faith of the Seven and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class CrownlandsKingdom extends Kingdom {
    public CrownlandsKingdom() {
        super("The Crownlands", class_2960.method_60655("agob", "the_crownlands"), Religion.FAITH_OF_THE_SEVEN,
                Culture.WESTEROS);
    }
}
