/*
 * Callback type that takes one value and returns nothing, usable as a lambda.
 */
package v6;

/**
 * An action on one argument.
 */
public interface Action1<T> {
    void call(T t);
}
