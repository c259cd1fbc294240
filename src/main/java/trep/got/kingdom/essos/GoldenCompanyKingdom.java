/*
 * Declares the Golden Company kingdom, giving the superclass its display name, a key from "agob"
 * and "golden_company", Faith of the Seven and Essos culture.
 */
package trep.got.kingdom.essos;

import net.minecraft.class_2960;

import trep.got.kingdom.Culture;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;

public final class GoldenCompanyKingdom extends Kingdom {
    public GoldenCompanyKingdom() {
        super("Golden Company", class_2960.method_60655("agob", "golden_company"), Religion.FAITH_OF_THE_SEVEN,
                Culture.ESSOS);
    }
}
