// Stand-in for DataFixerUpper (com.mojang.datafixers): written from the mod's calls.
package com.mojang.datafixers.kinds;

/** A value of type F applied to A, for the builders that take their parts one by one. */
public interface App<F extends K1, A> {
}
