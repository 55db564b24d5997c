/*
 * Static wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as "null" instead of reaching Log as null.
 */
package com.quavatro.ingkee.logger;

import android.util.Log;

/**
 * The app's logger, on android.util.Log.
 */
public final class IKLog {

    private static final String DEFAULT_TAG = "IKLog";

    private IKLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The one-argument form logs under the fixed "IKLog" tag.
     */
    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a message built with {@link String#format(String, Object...)}.
     */
    public static void e(String tag, String format, Object... args) {
        // With no args the format string is logged unchanged, so a message holding '%' is never
        // run through String.format and cannot throw for a missing argument.
        Log.e(tag, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
