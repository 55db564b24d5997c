/*
 * Wraps broadcast and service-start calls so their exceptions can be suppressed. Each call catches
 * the exception and rethrows it only when shouldSwallow rejects it and the caller passed
 * safe=false. The overloads without the flag default to safe=true, which suppresses everything.
 * Broadcasts always go through GlobalContext's application context, while startService uses the
 * caller's context.
 */
package com.quavatro.ingkee.base.utils.compat;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.base.utils.GlobalContext;

/**
 * Context compat.
 */

public class ContextCompat {

    private ContextCompat() {

    }

    public static void sendBroadcast(@NonNull final Intent intent, @Nullable final String receiverPermission, boolean safe) {
        try {
            GlobalContext.getAppContext().sendBroadcast(intent, receiverPermission);
        } catch (Exception e) {
            if (!shouldSwallow(e)) {
                if (!safe) {
                    // The try body throws only unchecked exceptions, so this rethrow of a final
                    // catch parameter compiles without a throws clause.
                    throw e;

                }
            }
        }
    }

    /**
     * A SecurityException on the ROM flagged by Rom.IS_OPPO is suppressed even when safe is false.
     */
    private static boolean shouldSwallow(Exception e) {
        return Rom.IS_OPPO && e instanceof SecurityException;
    }

    public static void startService(@NonNull final Context context, @NonNull final Intent intent) {
        startService(context, intent, true);
    }

    public static void startService(@NonNull final Context context, @NonNull final Intent intent, boolean safe) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (!shouldSwallow(e)) {
                if (!safe) {
                    throw e;
                }
            }
        }

    }


    public static void sendBroadcast(@NonNull final Intent intent, boolean safe) {
        try {
            GlobalContext.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            if (!shouldSwallow(e)) {
                if (!safe) {
                    throw e;

                }
            }
        }
    }

    public static void sendBroadcast(@NonNull final Intent intent) {
        sendBroadcast(intent, true);
    }

}
