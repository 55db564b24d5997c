/*
 * Wraps any iterable or array in a chainable view. filter and map return new wrappers over lazy
 * Functions iterables, so no element is read until foreach, max, toList or toSet walks the chain.
 * Each wrapper made by of asks its source for a fresh iterator every time, so a chain can be
 * walked more than once and sees later changes to the source.
 */
package com.quavatro.ingkee.base.utils.common.func;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import v6.Action1;
import v6.Function1;

public abstract class FluentIterable<T> implements Iterable<T> {

    @SafeVarargs
    public static <T> FluentIterable<T> from(T... items) {
        return of(items);
    }

    public static <T> FluentIterable<T> of(final Iterable<? extends T> source) {
        //noinspection Anonymous2MethodRef
        return new FluentIterable<T>() {
            @Override
            @NonNull
            public Iterator<T> iterator() {
                return (Iterator<T>) source.iterator();
            }
        };
    }

    public static <T> FluentIterable<T> of(T[] items) {
        // Arrays.asList gives a view backed by the array, so later writes to the array show up
        // when the wrapper is iterated.
        return of(Arrays.asList(items));
    }

    public FluentIterable<T> filter(Function1<T, Boolean> predicate) {
        return of(Functions.filter(this, predicate));
    }

    public void foreach(Action1<T> action) {
        Functions.foreach(this, action);
    }

    public <R> FluentIterable<R> map(Function1<T, R> transform) {
        return of(Functions.map(this, transform));
    }

    public T max(Comparator<T> comparator) {
        return Functions.max(this, comparator);
    }


    public List<T> toList() {
        return Functions.toList(this);
    }

    public Set<T> toSet() {
        return Functions.toSet(this);
    }

    @Override
    public String toString() {
        return "FluentIterable{}";
    }
}
