/*
 * Tracks foreground and background from activity start and stop callbacks. Listeners hear each
 * transition once, on the thread that delivers the lifecycle callbacks.
 */
package appstate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts started activities of the current Application: the first start means foreground, the
 * last stop means background, and with none started the app is in the background. It registers
 * itself on the Application when first obtained, and on another one when attached to it.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned only after attach has run, so a reader that sees it non-null gets a monitor that is
     * already registered whenever an Application was available.
     */
    private static volatile AppStateMonitor sInstance;

    private final CopyOnWriteArrayList<AppStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The number of activities that have started and not yet stopped. It is atomic because
     * isBackground may read it from any thread.
     */
    private final AtomicInteger mStartedCount = new AtomicInteger(0);
    @Nullable
    private Application mApplication;

    private AppStateMonitor() {
    }

    @NonNull
    public static AppStateMonitor getInstance() {
        if (sInstance == null) {
            synchronized (AppStateMonitor.class) {
                if (sInstance == null) {
                    AppStateMonitor monitor = new AppStateMonitor();
                    // When the global context is not an Application, or is null, nothing is
                    // registered, and the app counts as background until attach is called.
                    Context context = GlobalContext.getAppContext();
                    if (context instanceof Application) {
                        monitor.attach((Application) context);
                    }
                    sInstance = monitor;
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers once on the application; later calls with the same application do nothing.
     */
    public synchronized void attach(@NonNull Application application) {
        // A reference comparison: attaching a different Application registers on it as well and
        // sets the count back to zero.
        if (application != mApplication) {
            mApplication = application;
            mStartedCount.set(0);
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isBackground() {
        return mStartedCount.get() <= 0;
    }

    public void addListener(@NonNull AppStateListener listener) {
        // A listener that is already present is not added twice. The copy-on-write list means
        // dispatch loops iterate a snapshot while other threads add listeners.
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the step from 0 to 1 fires. If activities A and then B start, the count goes to 1
        // and then 2, and only A's start reports foreground.
        if (mStartedCount.incrementAndGet() == 1) {
            for (AppStateListener listener : mListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // While the count is zero a stop is ignored, so the count never goes below zero. This can
        // happen when an activity's start came before attach or before a reset.
        if (mStartedCount.get() <= 0) {
            return;
        }
        // Only the step from 1 to 0 fires. With two activities started, the first stop leaves 1,
        // and the second reports background.
        if (mStartedCount.decrementAndGet() == 0) {
            for (AppStateListener listener : mListeners) {
                listener.onBackground();
            }
        }
    }

    /**
     * Only starts and stops matter here; the remaining callbacks exist to satisfy the interface
     * and do nothing.
     */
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
