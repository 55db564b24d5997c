/*
 * Sends the tracker's error messages to the shared logger under one fixed tag, so all tracker
 * errors can be filtered together.
 */
package com.quavatro.ingkee.tracker.utils;

import com.quavatro.ingkee.logger.IKLog;

public final class TrackerLogger {
    private static final String TAG = "IKTracker";

    private TrackerLogger() {
    }

    public static void e(String msg) {
        IKLog.e(TAG, msg);
    }
}
