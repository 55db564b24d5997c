/*
 * Callback type that maps one value to a result, usable as a lambda.
 */
package v6;

/**
 * A function of one argument.
 */
public interface Function1<T, R> {
    R call(T t);
}
