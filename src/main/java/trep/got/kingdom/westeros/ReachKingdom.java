/*
 * Declares The Reach kingdom, giving the superclass its display name, a key from "agob" and
 * "the_reach", Faith of the Seven and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class ReachKingdom extends Kingdom {
    public ReachKingdom() {
        super("The Reach", class_2960.method_60655("agob", "the_reach"), Religion.FAITH_OF_THE_SEVEN, Culture.WESTEROS);
    }
}
