/*
 * Gets the application context through reflection: it calls the static currentApplication of
 * android.app.ActivityThread, returns null when that yields no application, and turns any
 * reflective failure into an IllegalStateException.
 */
package com.quavatro.ingkee.base.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application context of the running process.
 */
public final class GlobalContext {

    private GlobalContext() {
    }

    public static Context getAppContext() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
