/*
 * Throws IllegalArgumentException when a required condition is false.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

/**
 * Design-by-contract checks.
 */
public final class Contract {

    private Contract() {
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("contract violated");
        }
    }
}
