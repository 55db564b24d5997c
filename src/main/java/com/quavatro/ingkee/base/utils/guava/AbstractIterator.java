/*
 * Turns a subclass's computeNext into a one-element look-ahead iterator. hasNext calls computeNext
 * once and caches the element, and next hands it out and resets the state so the following hasNext
 * computes again. endOfData, called inside computeNext, switches to DONE so the returned null is
 * not treated as an element.
 */
package com.quavatro.ingkee.base.utils.guava;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass computes one element at a time and calls {@link #endOfData()} at the end.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

    private enum State { READY, NOT_READY, DONE, FAILED }

    private State state = State.NOT_READY;
    private T next;

    protected abstract T computeNext();

    protected final T endOfData() {
        state = State.DONE;
        return null;
    }

    @Override
    public final boolean hasNext() {
        Preconditions.checkState(state != State.FAILED);
        switch (state) {
            case DONE:
                return false;
            case READY:
                return true;
            default:
                // FAILED is set before computeNext runs, so if it throws, the iterator stays
                // failed and later hasNext calls throw IllegalStateException. endOfData overwrites
                // this state with DONE.
                state = State.FAILED;
                next = computeNext();
                if (state != State.DONE) {
                    state = State.READY;
                    return true;
                }
                return false;
        }
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // NOT_READY makes the next hasNext compute a new element.
        state = State.NOT_READY;
        T result = next;
        // Clears the field so the iterator holds no reference to an element already handed out.
        next = null;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
