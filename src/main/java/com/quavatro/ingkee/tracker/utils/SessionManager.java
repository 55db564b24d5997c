/*
 * Builds a random session id the first time anyone asks, then returns that same id for the rest of
 * the process.
 */
package com.quavatro.ingkee.tracker.utils;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * One session id per process, made on first use.
 */
public final class SessionManager {
    private static volatile String sSessionId;

    private SessionManager() {
    }

    @NonNull
    public static String getSessionId() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // check stops two racing threads from each making an id.
        if (sSessionId == null) {
            synchronized (SessionManager.class) {
                if (sSessionId == null) {
                    // A UUID string is 36 characters with four hyphens, so removing them leaves 32
                    // hex characters.
                    sSessionId = UUID.randomUUID().toString().replace("-", "");
                }
            }
        }
        return sSessionId;
    }
}
