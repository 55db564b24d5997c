// Stand-in for the Flutter engine's ActivityAware (io.flutter.embedding.engine.plugins.activity): the callbacks a
// plugin gets about the activity the engine runs in; the host calls them.
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

public interface ActivityAware {

    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
