package com.quavatro.ingkee.tracker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the started activities of the app; with none started the app is in the background.
 */
public final class ActivityHelper implements Application.ActivityLifecycleCallbacks {
    private static final ActivityHelper sInstance = new ActivityHelper();

    private final AtomicInteger mStartedCount = new AtomicInteger(0);
    @Nullable
    private Application mApplication;

    private ActivityHelper() {
    }

    @NonNull
    public static ActivityHelper getInstance() {
        return sInstance;
    }

    /**
     * Registers once on the application; later calls with the same application do nothing.
     */
    public synchronized void attach(@NonNull Application application) {
        if (application != mApplication) {
            mApplication = application;
            mStartedCount.set(0);
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isBackground() {
        return mStartedCount.get() <= 0;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mStartedCount.incrementAndGet();
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        mStartedCount.decrementAndGet();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
