// Stand-in for DataFixerUpper (com.mojang.datafixers): written from the mod's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * Joins parts of kind F into one: {@code combine} gets the parts in order and a function over
 * their values (in the same order) that makes the result.
 */
public interface Applicative<F extends K1, Mu> {
    <A> App<F, A> point(A value);

    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
