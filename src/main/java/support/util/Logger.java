/*
 * Static logging front end that fetches the sink from the app context on every call, so a sink
 * replaced at runtime takes effect on the next message. Each method needs AppContextHolder to hold
 * a context whose getLogSink returns a sink.
 */
package support.util;

import androidx.annotation.Nullable;

import core.AppContextHolder;

public final class Logger {

    static {
        LogSink defaultSink = LogSink.DEFAULT;
    }

    public static void info(String tag, String message) {
        LogSink logSink = AppContextHolder.get().getLogSink();
        logSink.info(tag, message);
    }

    public static void error(String tag, String message, @Nullable Throwable error) {
        LogSink logSink = AppContextHolder.get().getLogSink();
        logSink.error(tag, message, error);
    }

    public static void debug(String tag, String message) {
        LogSink logSink = AppContextHolder.get().getLogSink();
        logSink.debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        LogSink logSink = AppContextHolder.get().getLogSink();
        logSink.verbose(tag, message);
    }
}
