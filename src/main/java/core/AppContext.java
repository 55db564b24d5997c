/*
 * Immutable bundle of what the long-connection code needs from its host, built once and read
 * through getters.
 */
package core;

import android.content.Context;

import support.util.LogSink;

/**
 * What the caller hands the long-connection code: the Android context, where logs go, and
 * whether this is a debug build.
 */
public final class AppContext {
    private final Context context;
    private final LogSink logSink;
    private final boolean debug;

    public AppContext(Context context, LogSink logSink, boolean debug) {
        this.context = context;
        // A null sink becomes LogSink.DEFAULT, so getLogSink never returns null and callers can
        // log without checking; the context itself is not checked.
        this.logSink = logSink == null ? LogSink.DEFAULT : logSink;
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public LogSink getLogSink() {
        return logSink;
    }

    public boolean isDebug() {
        return debug;
    }
}
