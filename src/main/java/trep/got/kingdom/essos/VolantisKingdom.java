/*
 * Declares the Volantis kingdom, giving the superclass its display name, a key from "agob" and
 * "volantis", the Lord of Light and Essos culture.
 */
package trep.got.kingdom.essos;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class VolantisKingdom extends Kingdom {
    public VolantisKingdom() {
        super("Volantis", class_2960.method_60655("agob", "volantis"), Religion.LORD_OF_LIGHT, Culture.ESSOS);
    }
}
