package com.quavatro.ingkee.atom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quavatro.ingkee.base.utils.GlobalContext;

public class SystemInfoUtils {

    private SystemInfoUtils() {
        // private for util class.
    }

    /**
     * Whether the running app is built debuggable (android:debuggable in its manifest). False
     * when no application context can be had.
     */
    public static boolean isDebuggable() {
        Context context = GlobalContext.getAppContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
