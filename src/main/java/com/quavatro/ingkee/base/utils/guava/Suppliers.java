package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplier decorators.
 */
public final class Suppliers {

    private Suppliers() {
    }

    /**
     * Returns a supplier that asks the delegate once, on the first get(), and keeps its value.
     */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        Preconditions.checkNotNull(delegate);
        return new Supplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    /**
     * Returns a supplier whose get() runs the delegate's under one lock.
     */
    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        Preconditions.checkNotNull(delegate);
        return new Supplier<T>() {
            @Override
            public T get() {
                synchronized (this) {
                    return delegate.get();
                }
            }
        };
    }
}
