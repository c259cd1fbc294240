// Stand-in for DataFixerUpper (com.mojang.datafixers): written from the mod's calls.
package com.mojang.datafixers.util;

/** The one value that carries nothing. */
public enum Unit {
    /**
     * toString gives "INSTANCE" in this stub, unlike the real Unit, which gives "Unit".
     */
    INSTANCE
}
