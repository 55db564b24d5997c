/*
 * Process-wide singleton that holds the app context, the debuggable flag and the current
 * ServiceInfo, and answers url lookups through it. init must run before getUrl returns real urls.
 * Each init stops the previous ServiceInfo's refreshing before making the next one, and all state
 * sits in volatile fields, so any thread may read it.
 */
package com.quavatro.ingkee.serviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;

/**
 * Entry point of service info: init with the service-info host, then look up request URLs by key.
 */
public final class ServiceInfoManager {
    private static final ServiceInfoManager sInstance = new ServiceInfoManager();

    @Nullable
    private volatile Context mContext;
    @Nullable
    private volatile ServiceInfo mServiceInfo;
    private volatile boolean mDebuggable = false;

    private ServiceInfoManager() {
    }

    @NonNull
    public static ServiceInfoManager getInstance() {
        return sInstance;
    }

    /**
     * Loads the stored (or preset) table of the host and hands it to the strategy; a null strategy
     * refreshes once at once. A second init replaces the first and stops its refreshing.
     */
    public void init(@NonNull Context context, @NonNull String host, @Nullable RefreshStrategy refreshStrategy) {
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        mContext = appContext != null ? appContext : context;
        // Read from the app's own manifest flag.
        mDebuggable = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ServiceInfo previous = mServiceInfo;
        if (previous != null) {
            // Stopped before the replacement is built, so the old instance does not go on
            // refreshing next to the new one.
            previous.stopRefresh();
        }
        mServiceInfo = ServiceInfo.create(host, refreshStrategy);
    }

    /**
     * "" before init and for a key the table does not have.
     */
    @AnyThread
    @NonNull
    public String getUrl(@NonNull String key) {
        // Copied to a local so a concurrent init cannot change the instance between the null check
        // and the lookup.
        ServiceInfo serviceInfo = mServiceInfo;
        if (serviceInfo == null) {
            Contract.logW("getUrl", "service info manager is not initialized, no url for " + key);
            return "";
        }
        return serviceInfo.getUrl(key);
    }

    @Nullable
    public Context getContext() {
        return mContext;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }
}
