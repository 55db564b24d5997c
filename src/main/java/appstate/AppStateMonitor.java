package appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities of the current Application: the first start means foreground, the
 * last stop means background. It registers itself on the Application when first obtained.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static volatile AppStateMonitor sInstance;

    private final CopyOnWriteArrayList<AppStateListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedCount = 0;

    private AppStateMonitor() {
    }

    @NonNull
    public static AppStateMonitor getInstance() {
        if (sInstance == null) {
            synchronized (AppStateMonitor.class) {
                if (sInstance == null) {
                    AppStateMonitor monitor = new AppStateMonitor();
                    Application application = currentApplication();
                    if (application != null) {
                        application.registerActivityLifecycleCallbacks(monitor);
                    }
                    sInstance = monitor;
                }
            }
        }
        return sInstance;
    }

    public void addListener(@NonNull AppStateListener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Nullable
    private static Application currentApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            return (Application) activityThreadClass.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mStartedCount++;
        if (mStartedCount == 1) {
            for (AppStateListener listener : mListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (mStartedCount <= 0) {
            return;
        }
        mStartedCount--;
        if (mStartedCount == 0) {
            for (AppStateListener listener : mListeners) {
                listener.onBackground();
            }
        }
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
