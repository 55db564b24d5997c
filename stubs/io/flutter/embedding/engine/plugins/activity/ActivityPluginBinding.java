// Stand-in for the Flutter engine's ActivityPluginBinding (io.flutter.embedding.engine.plugins.activity): the
// activity a plugin is attached to, and the new-intent listeners the engine calls when that activity gets one.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.PluginRegistry;

/**
 * A class built from an activity here, while Flutter's ActivityPluginBinding is an interface the
 * engine implements, with more listener kinds and removeOnNewIntentListener.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new CopyOnWriteArrayList<>();

    public ActivityPluginBinding(@NonNull Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    public void addOnNewIntentListener(@NonNull PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    /**
     * Host side: the activity got a new intent. Hands it to the listeners in the order they were
     * added until one consumes it; returns whether one did.
     */
    public boolean onNewIntent(@NonNull Intent intent) {
        for (PluginRegistry.NewIntentListener listener : newIntentListeners) {
            if (listener.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }
}
