package com.quavatro.ingkee.base.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The application context, taken from the running process.
 */
public final class GlobalContext {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context sAppContext;

    private GlobalContext() {
    }

    public static Context getAppContext() {
        Context context = sAppContext;
        if (context == null) {
            synchronized (GlobalContext.class) {
                context = sAppContext;
                if (context == null) {
                    context = currentApplication();
                    sAppContext = context;
                }
            }
        }
        return context;
    }

    private static Context currentApplication() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
