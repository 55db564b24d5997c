/*
 * Registers the shared AppTrackerConfig with the Trackers singleton while tracking is disabled.
 * Tracking stays off until enableTracker or setTrackerEnabled(true) is called, so init and
 * enabling are separate steps.
 */
package app.bootstrap;

import android.content.Context;

import androidx.annotation.NonNull;

import app.tracker.config.AppTrackerConfig;

import com.quavatro.ingkee.tracker.Trackers;

public class TrackerInit {

    public static final AppTrackerConfig trackerConfig = new AppTrackerConfig();

    public static void enableTracker() {
        setTrackerEnabled(true);
    }

    public static void setTrackerEnabled(boolean enabled) {
        Trackers.getInstance().setEnable(enabled);
    }


    public static void initTracker(@NonNull Context context) {
        Trackers.getInstance().setEnable(false);
        Trackers.getInstance().init(context, trackerConfig);
    }

}
