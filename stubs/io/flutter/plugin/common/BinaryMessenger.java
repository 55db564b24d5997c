// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common), the engine's pipe between Dart and the
// platform side. No bytes are encoded here: a call sent by whoever plays the Dart side is routed to the handler set on
// its channel, and a call a plugin invokes on its channel is handed to the Dart side.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class here that takes the Dart side as an argument; Flutter's BinaryMessenger is an interface
 * that moves encoded ByteBuffer messages.
 */
public class BinaryMessenger {

    /**
     * Whoever plays the Dart side: gets the calls that plugins invoke on their channels.
     */
    public interface DartSide {
        void onMethodCall(@NonNull String channel, @NonNull MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final DartSide dartSide;

    public BinaryMessenger(@NonNull DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /**
     * Dart side: sends a call on a channel; the handler answers through reply, at most once. With no
     * handler on the channel the answer is notImplemented (Dart's MissingPluginException). A handler
     * that throws is answered with the error "error" and the exception's message, as the engine does.
     */
    public void send(@NonNull String channel, @NonNull MethodCall call, @NonNull MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        MethodChannel.Result once = new OnceResult(reply);
        if (handler == null) {
            once.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, once);
        } catch (RuntimeException e) {
            // Flutter's channel also sends the exception's stack trace with this error; here only
            // the code and message go, with null details.
            once.error("error", e.getMessage(), null);
        }
    }

    void setMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(@NonNull String channel, @NonNull MethodCall call) {
        // The call reaches the Dart side at once, on the caller's thread, and nothing answers it;
        // in Flutter the message goes to Dart asynchronously.
        dartSide.onMethodCall(channel, call);
    }

    /**
     * A reply can be submitted once; a second one throws, as in the engine.
     */
    private static final class OnceResult implements MethodChannel.Result {
        private final MethodChannel.Result reply;
        private final AtomicBoolean done = new AtomicBoolean();

        OnceResult(MethodChannel.Result reply) {
            this.reply = reply;
        }

        private void submit() {
            if (!done.compareAndSet(false, true)) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(@Nullable Object result) {
            submit();
            reply.success(result);
        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            submit();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            submit();
            reply.notImplemented();
        }
    }
}
