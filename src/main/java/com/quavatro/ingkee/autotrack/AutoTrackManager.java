/*
 * Measures how long each activity stays resumed and reports it. Once initAutoTrack has registered
 * this object on the Application, onActivityResumed stamps the activity with elapsedRealtime.
 * onActivityPaused removes that stamp, subtracts it from the current time and sends the page-view
 * event with the current config. The stamp map and the registered application are guarded by the
 * instance lock, while the config is volatile and read once per pause. A pause with no recorded
 * resume, or one that comes before any config is set, sends nothing.
 */
package com.quavatro.ingkee.autotrack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.LogType;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks page views by itself: when an activity leaves the foreground, a "auto_page_view" event
 * with the biz, the activity's class name and how long it was shown (ms) goes to {@link Trackers}.
 */
public final class AutoTrackManager implements Application.ActivityLifecycleCallbacks {
    public static final String EID_PAGE_VIEW = "auto_page_view";

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final AutoTrackManager sInstance = new AutoTrackManager();

    @Nullable
    private volatile AutoTrackConfig mConfig;
    @Nullable
    private Application mApplication;
    /**
     * Keys are weak, so an entry does not keep its activity alive; each entry is removed again on
     * the activity's pause.
     */
    private final Map<Activity, Long> mResumedAt = new WeakHashMap<>();

    private AutoTrackManager() {
    }

    @NonNull
    public static AutoTrackManager getInstance() {
        return sInstance;
    }

    /**
     * Registers once on the application; a later call with the same application only replaces
     * the config.
     */
    public synchronized void initAutoTrack(@NonNull Context context, @NonNull AutoTrackConfig config) {
        mConfig = config;
        Context appContext = context.getApplicationContext();
        // The identity check registers the callbacks only once when the same application is passed
        // again. A context that is not an Application still has its config stored, but nothing is
        // registered.
        if (appContext instanceof Application && appContext != mApplication) {
            mApplication = (Application) appContext;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        // elapsedRealtime does not move when the wall clock is changed. A second resume without a
        // pause overwrites the earlier stamp.
        mResumedAt.put(activity, SystemClock.elapsedRealtime());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Long resumedAt;
        // Only the map access is locked; building and sending the event happen outside the lock.
        synchronized (this) {
            resumedAt = mResumedAt.remove(activity);
        }
        AutoTrackConfig config = mConfig;
        if (resumedAt == null || config == null) {
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("biz", config.biz);
        info.put("page", activity.getClass().getName());
        // For example, resumed at 10000 ms and paused at 13500 ms gives a duration of 3500.
        info.put("duration", SystemClock.elapsedRealtime() - resumedAt);
        Trackers.getInstance().sendTrackData(info, EID_PAGE_VIEW, LogType.Action.value, false);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
