/*
 * Global, swappable holder for the current AppContext; get never returns null because the unset
 * value is used until set is called and again after set(null).
 */
package core;

import support.util.LogSink;

/**
 * Holds the caller's AppContext. Until set, there is no Android context, logs are dropped and
 * the build counts as release.
 */
public final class AppContextHolder {
    private static final AppContext UNSET = new AppContext(null, LogSink.DEFAULT, false);

    private static volatile AppContext current = UNSET;

    private AppContextHolder() {
    }

    public static AppContext get() {
        return current;
    }

    public static void set(AppContext appContext) {
        // Passing null goes back to the unset value instead of storing null.
        current = appContext == null ? UNSET : appContext;
    }
}
