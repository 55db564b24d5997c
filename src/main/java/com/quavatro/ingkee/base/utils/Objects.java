/*
 * Null-tolerant equality, hashing and null checks.
 */
package com.quavatro.ingkee.base.utils;

/**
 * Null-safe object helpers.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        // a == b covers two nulls; otherwise a's equals decides, so equals(null, x) with a
        // non-null x is false.
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object o) {
        // null hashes to 0.
        return o != null ? o.hashCode() : 0;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
