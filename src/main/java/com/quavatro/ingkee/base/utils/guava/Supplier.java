package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplies values of one type.
 */
public interface Supplier<T> {
    T get();
}
