/*
 * Closes a Closeable while skipping null, either passing the IOException on or discarding it.
 */
package com.quavatro.ingkee.base.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Only IOException is discarded; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException ignore) {
        }
    }
}
