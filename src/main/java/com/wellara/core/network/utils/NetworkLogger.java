/*
 * Sends the network layer's debug messages to the shared logger under one fixed tag, so they can
 * be filtered apart from other modules.
 */
package com.wellara.core.network.utils;

import com.quavatro.ingkee.logger.IKLog;

public final class NetworkLogger {
    private static final String TAG = "IKNetwork";

    private NetworkLogger() {
    }

    public static void d(String msg) {
        IKLog.d(TAG, msg);
    }
}
