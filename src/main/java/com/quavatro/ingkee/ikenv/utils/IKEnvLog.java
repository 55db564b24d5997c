/*
 * Thin wrappers that send env messages to IKLog under one shared tag.
 */
package com.quavatro.ingkee.ikenv.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.logger.IKLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class IKEnvLog {

    private static final String TAG = "IKEnv";

    private IKEnvLog() {
        // private for util class.
    }

    /**
     * For example, methodTag "load" and message "x" are logged as "[load]: x".
     */
    public static void e(@NonNull String methodTag, @NonNull String message) {
        IKLog.e(TAG, String.format("[%s]: %s", methodTag, message));
    }

    public static void i(@NonNull String message) {
        IKLog.i(TAG, message);
    }

    public static void w(@NonNull String message) {
        IKLog.w(TAG, message);
    }
}
