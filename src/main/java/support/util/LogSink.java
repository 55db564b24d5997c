/*
 * Destination for the four log levels that Logger forwards. DEFAULT is a shared sink whose methods
 * all do nothing, usable where no real sink is set.
 */
package support.util;

import androidx.annotation.Nullable;

public interface LogSink {

    LogSink DEFAULT = new NoOpLogSink();

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void error(String tag, String message, @Nullable Throwable error);

    /**
     * Discards every message, including any throwable passed to error.
     */
    class NoOpLogSink implements LogSink {

        @Override
        public void verbose(String tag, String message) {
        }

        @Override
        public void debug(String tag, String message) {
        }

        @Override
        public void info(String tag, String message) {
        }

        @Override
        public void error(String tag, String message, Throwable error) {
        }

    }

}
