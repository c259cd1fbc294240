// Stand-in for DataFixerUpper (com.mojang.datafixers): written from the mod's calls.
package com.mojang.datafixers.kinds;

/** Marks a type constructor with one argument (the F in App<F, A>). */
public interface K1 {
}
