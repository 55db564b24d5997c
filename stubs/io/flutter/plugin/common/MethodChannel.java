// Stand-in for Flutter's MethodChannel (io.flutter.plugin.common): a named channel on a messenger; calls from the
// Dart side reach the handler set on it, and invokeMethod sends a call to the Dart side.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Replaces the channel's handler; null removes it.
     */
    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /**
     * Nothing is encoded and no answer comes back; Flutter's MethodChannel also has an
     * invokeMethod overload that takes a Result for Dart's answer.
     */
    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        messenger.sendToDart(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    /**
     * The answer to one call: exactly one of the three, once.
     */
    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }
}
