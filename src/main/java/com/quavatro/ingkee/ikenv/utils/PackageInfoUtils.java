/*
 * Works out whether the app runs after a fresh install or over an existing one, and whether this
 * is the first launch since the current install or update. It does this by comparing
 * PackageManager's firstInstallTime and lastUpdateTime with a timestamp kept in SharedPreferences.
 * Any time that cannot be read becomes -1. Two static fields cache the stored history and record
 * that it was rewritten in this process, so isFirstOpenAfterInstall keeps giving the same answer
 * for the rest of the process after it overwrites the stored value.
 */
package com.quavatro.ingkee.ikenv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.logger.IKLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PackageInfoUtils {

    /**
     * A real timestamp of -1 would also count as invalid.
     */
    private static final long BAD_TIME_STAMP = -1L;

    private static boolean hasUpdatedInstallHistory = false;
    private static long installHistoryCache = -1L;

    private static final String KEY_UPDATE_INSTALL_HISTORY = "ikenv_key_update_install_history";
    private static final String PACKAGE_INFO_CACHE_NAME = "ikenv_package_info_cache_name";

    private static final String TAG = "PackageInfoUtils";

    private PackageInfoUtils() {
        // private for util class.
    }

    private static long getFirstInstallTime(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        if (packageManager == null || packageName == null) {
            return BAD_TIME_STAMP;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception exception) {
            IKLog.i("IKEnv", String.format("%s: 获取PackageInfo Failed， e=%s", TAG, exception.getMessage()));
            packageInfo = null;
        }
        if (packageInfo == null) {
            return BAD_TIME_STAMP;
        }
        return packageInfo.firstInstallTime;
    }

    /**
     * The cache is filled on first read and never refreshed, so it keeps the value from before
     * this process's update, even when nothing was stored then.
     */
    private static long getInstallHistory(@NonNull Context context) {
        if (hasUpdatedInstallHistory || isValidTimeStamp(installHistoryCache)) {
            return installHistoryCache;
        }
        long installHistory = -1;
        // Mode 0 is MODE_PRIVATE; if preferences come back null, the cache stays -1 and the next
        // call reads again unless the history has already been rewritten.
        SharedPreferences preferences = context.getSharedPreferences(PACKAGE_INFO_CACHE_NAME, 0);
        if (preferences != null) {
            installHistory = preferences.getLong(KEY_UPDATE_INSTALL_HISTORY, -1);
            installHistoryCache = installHistory;
        }
        return installHistory;
    }

    private static long getInstallTime(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        if (packageManager == null || packageName == null) {
            return BAD_TIME_STAMP;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception exception) {
            IKLog.i("IKEnv", String.format("%s: 获取PackageInfo Failed， e=%s", TAG, exception.getMessage()));
            packageInfo = null;
        }
        if (packageInfo == null) {
            return BAD_TIME_STAMP;
        }
        return packageInfo.lastUpdateTime;
    }

    /**
     * Both times are equal until the first update: installed at 1000, both read 1000, giving true;
     * after an update at 2000, lastUpdateTime is 2000, giving false. If firstInstallTime cannot be
     * read, this returns false, so isOverlayInstall returns true.
     */
    public static boolean isFirstInstall(@NonNull Context context) {
        long firstInstallTime = getFirstInstallTime(context);
        long installTime = getInstallTime(context);
        return isValidTimeStamp(firstInstallTime) && firstInstallTime == installTime;
    }

    /**
     * History is read before it is overwritten. Example: stored 1000 and lastUpdateTime 2000
     * writes 2000 and returns true. Later calls in the same process still see the cached 1000 and
     * return true. The next process reads 2000 and returns false. With nothing stored, the result
     * is true.
     */
    public static boolean isFirstOpenAfterInstall(@NonNull Context context) {
        long installHistory = getInstallHistory(context);
        long installTime = getInstallTime(context);

        // This writes at most once per process, and only when the install time is known; if it is
        // unknown, the result depends only on whether any history is stored.
        if (!hasUpdatedInstallHistory && isValidTimeStamp(installTime)) {
            updateInstallHistory(context, installTime);
            hasUpdatedInstallHistory = true;
        }

        return !isValidTimeStamp(installHistory) ||
                (isValidTimeStamp(installTime) && installHistory != installTime);
    }

    public static boolean isOverlayInstall(@NonNull Context context) {
        return !isFirstInstall(context);
    }

    private static void updateInstallHistory(@NonNull Context context, long timeStamp) {
        SharedPreferences preferences = context.getSharedPreferences(PACKAGE_INFO_CACHE_NAME, 0);
        if (preferences != null) {
            // commit writes synchronously, so the value is stored before the method returns.
            preferences.edit().putLong(KEY_UPDATE_INSTALL_HISTORY, timeStamp).commit();
        }
    }

    private static boolean isValidTimeStamp(long timeStamp) {
        return !(timeStamp == BAD_TIME_STAMP);
    }
}
