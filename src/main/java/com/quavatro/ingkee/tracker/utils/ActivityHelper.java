/*
 * Process-wide singleton that answers the background question by asking the app-state monitor on
 * every call, so it keeps no state and caches nothing.
 */
package com.quavatro.ingkee.tracker.utils;

import androidx.annotation.NonNull;

import appstate.AppStateMonitor;

/**
 * Whether the app is in the background, as {@link AppStateMonitor} counts its started activities.
 */
public final class ActivityHelper {
    private static final ActivityHelper sInstance = new ActivityHelper();

    private ActivityHelper() {
    }

    @NonNull
    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public boolean isBackground() {
        return AppStateMonitor.getInstance().isBackground();
    }
}
