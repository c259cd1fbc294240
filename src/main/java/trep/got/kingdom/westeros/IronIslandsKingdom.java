/*
 * Declares The Iron Islands kingdom, giving the superclass its display name, a key from "agob" and
 * "iron_islands", the Drowned God and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class IronIslandsKingdom extends Kingdom {
    public IronIslandsKingdom() {
        super("The Iron Islands", class_2960.method_60655("agob", "iron_islands"), Religion.DROWNED_GOD,
                Culture.WESTEROS);
    }
}
