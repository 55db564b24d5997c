/*
 * A one-argument callback that returns nothing; the caller passes the value to accept.
 */
package callback;

public interface Consumer<T> {
    void accept(T value);
}
