/*
 * An immutable holder for two values of any types; SignatureUtils uses it to return a buffer
 * together with its offset in the file.
 */
package com.quavatro.ingkee.atom.utils;

/**
 * Two values handed back together.
 */
public final class Pair<A, B> {

    private final A mFirst;
    private final B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }
}
