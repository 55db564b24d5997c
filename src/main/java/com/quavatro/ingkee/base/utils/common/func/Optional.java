package com.quavatro.ingkee.base.utils.common.func;

import com.quavatro.ingkee.base.utils.Objects;
import com.quavatro.ingkee.base.utils.guava.Supplier;

import java.util.NoSuchElementException;

import v6.Action1;
import v6.Function1;

/**
 * 避免空指针异常
 *
 * @param <T> the type of the wrapped value
 */
public final class Optional<T> {
    /**
     * One shared empty instance. empty() casts it to any type, which works because it holds no
     * value.
     */
    private static final Optional<?> EMPTY = new Optional<>();

    /**
     * If non-null, the value; if null, indicates no value is present
     */
    private final T value;


    /**
     * Used only to build EMPTY.
     */
    private Optional() {
        this.value = null;
    }


    /**
     * Returns an empty Optional instance.  No value is present for this
     * Optional.
     * @param <T> Type of the non-existent value
     * @return an empty Optional
     */
    public static<T> Optional<T> empty() {
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    private Optional(T value) {
        // Presence means value != null, so a present Optional must never hold null. Use ofNullable
        // for values that may be null.
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Returns an Optional with the specified present non-null value.
     *
     * @param value the value to be present, which must be non-null
     * @return an Optional with the value present
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /**
     * Returns an Optional describing the specified value, if non-null,
     * otherwise returns an empty Optional.
     * @param value the possibly-null value to describe
     * @return an Optional with a present value if the specified value
     * is non-null, otherwise an empty Optional
     */
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Optional)) {
            return false;
        }

        Optional<?> other = (Optional<?>) obj;
        // Any two empty Optionals are equal. Otherwise the wrapped values are compared.
        return Objects.equals(value, other.value);
    }

    /**
     * If a value is present, and the value matches the given predicate,
     * return an {@code Optional} describing the value, otherwise return an
     * empty {@code Optional}.
     *
     * @param predicate a predicate to apply to the value, if present
     * @return an {@code Optional} describing the value of this
     * {@code Optional} if a value is present and the value matches the
     * given predicate, otherwise an empty {@code Optional}
     * @throws NullPointerException if the predicate is null
     */
    public Optional<T> filter(Function1<? super T, Boolean> predicate) {
        Objects.requireNonNull(predicate);
        // An empty Optional is returned as is, without calling the predicate.
        if (!isPresent())
            return this;
        else
            return predicate.call(value) ? this : empty();
    }

    /**
     * If a value is present, apply the provided {@code Optional}-bearing
     * mapping function to it, return that result, otherwise return an empty
     * {@code Optional}.  This method is similar to {@link #map(Function1)},
     * but the provided mapper is one whose result is already an {@code Optional},
     * and if invoked, {@code flatMap} does not wrap it with an additional
     * {@code Optional}.
     *
     * @param <U> The type parameter to the {@code Optional} returned by
     * @param mapper a mapping function to apply to the value, if present
     *           the mapping function
     * @return the result of applying an {@code Optional}-bearing mapping
     * function to the value of this {@code Optional}, if a value is present,
     * otherwise an empty {@code Optional}
     * @throws NullPointerException if the mapping function is null or
     * returns a null result
     */
    public <U> Optional<U> flatMap(Function1<? super T, Optional<U>> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent())
            return empty();
        else {
            // Unlike map, the mapper's Optional is returned without rewrapping, so a null result
            // is not turned into empty().
            return Objects.requireNonNull(mapper.call(value));
        }
    }


    /**
     * If a value is present in this {@code Optional}, returns the value,
     * otherwise throws {@code NoSuchElementException}.
     *
     * @return the non-null value held by this {@code Optional}
     * @throws NoSuchElementException if there is no value present
     *
     * @see Optional#isPresent()
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * Returns the hash code value of the present value, if any, or 0 (zero) if
     * no value is present.
     *
     * @return hash code value of the present value or 0 if no value is present
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    /**
     * If a value is present, invoke the specified consumer with the value,
     * otherwise do nothing.
     *
     * @param consumer block to be executed if a value is present
     * @throws NullPointerException if value is present and {@code consumer} is
     * null
     */
    public void ifPresent(Action1<? super T> consumer) {
        // The consumer is called only when present, so a null consumer goes unnoticed on an empty
        // Optional.
        if (value != null) {
            consumer.call(value);
        }
    }

    /**
     * Return {@code true} if there is a value present, otherwise {@code false}.
     *
     * @return {@code true} if there is a value present, otherwise {@code false}
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * If a value is present, apply the provided mapping function to it,
     * and if the result is non-null, return an {@code Optional} describing the
     * result.  Otherwise return an empty {@code Optional}.
     *
     * @param <U> The type of the result of the mapping function
     * @param mapper a mapping function to apply to the value, if present
     * @return an {@code Optional} describing the result of applying a mapping
     * function to the value of this {@code Optional}, if a value is present,
     * otherwise an empty {@code Optional}
     * @throws NullPointerException if the mapping function is null
     */
    public <U> Optional<U> map(Function1<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent())
            return empty();
        else {
            // A null mapping result becomes empty() instead of failing.
            return Optional.ofNullable(mapper.call(value));
        }
    }

    /**
     * Return the value if present, otherwise return {@code other}.
     *
     * @param other the value to be returned if there is no value present, may
     * be null
     * @return the value, if present, otherwise {@code other}
     */
    public T orElse(T other) {
        // other may be null, so the result can still be null.
        return value != null ? value : other;
    }

    /**
     * Return the value if present, otherwise invoke {@code other} and return
     * the result of that invocation.
     *
     * @param other a {@code Supplier} whose result is returned if no value
     * is present
     * @return the value if present otherwise the result of {@code other.get()}
     *
     * @throws NullPointerException if value is not present and {@code other} is
     * null
     */
    public T orElseGet(Supplier<? extends T> other) {
        // The supplier is called only when no value is present.
        return value != null ? value : other.get();
    }

    /**
     * Return the contained value, if present, otherwise throw an exception
     * to be created by the provided supplier.
     *
     * @param <X> Type of the exception to be thrown
     * @param exceptionSupplier The supplier which will return the exception to
     * be thrown
     * @return the present value
     * @throws X if there is no value present
     *
     */
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (value != null) {
            return value;
        } else {
            // If the supplier returns null, the throw statement raises NullPointerException
            // instead.
            throw exceptionSupplier.get();
        }
    }

    @Override
    public String toString() {
        // The present value is printed through its own toString.
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }
}
