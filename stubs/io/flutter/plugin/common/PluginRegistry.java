// Stand-in for Flutter's PluginRegistry (io.flutter.plugin.common): only its new-intent listener type.
package io.flutter.plugin.common;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface PluginRegistry {

    interface NewIntentListener {
        /**
         * @return true if the intent was consumed, which stops it from reaching later listeners
         */
        boolean onNewIntent(@NonNull Intent intent);
    }
}
