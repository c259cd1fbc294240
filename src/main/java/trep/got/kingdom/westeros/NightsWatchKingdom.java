/*
 * Declares The Night's Watch kingdom, giving the superclass its display name, a key from "agob"
 * and "the_nights_watch", the Old Gods and Westeros culture.
 */
package trep.got.kingdom.westeros;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class NightsWatchKingdom extends Kingdom {
    public NightsWatchKingdom() {
        super("The Night's Watch", class_2960.method_60655("agob", "the_nights_watch"), Religion.OLD_GODS_OF_THE_FOREST,
                Culture.WESTEROS);
    }
}
