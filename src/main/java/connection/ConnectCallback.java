/*
 * Drives and observes one connect attempt: the strategy pulls addresses from nextAddress and
 * reports the outcome with the time spent, while codec failures come in as events.
 */
package connection;

import app.address.HostAddress;

/**
 * What a connect strategy reports while it opens a channel, and where the codecs send their
 * failure events.
 */
public interface ConnectCallback {
    void onStart();

    /**
     * The next address to try; null or an invalid address ends the attempt.
     */
    HostAddress nextAddress();

    void onSuccess(HostAddress address, long cost);

    void onCancelled(HostAddress address, long cost);

    void onError(Throwable cause, long cost);

    /**
     * Failures of the codecs (DecryptFailure, EncryptFailure, DecompressFailure).
     */
    void onEvent(Object event);
}
