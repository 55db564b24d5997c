/*
 * Plays the host's side of plugin messaging in tests. Every plugin attached to the application
 * shares one BinaryMessenger and one binding. call sends a MethodCall on a channel and hands back
 * a Reply for the plugin to fill, and calls the plugins make toward Dart land in invoked. The
 * static helpers point HTTP(S) at a proxy port with no listener, undo that, and poll a
 * LogUploadServer for a tracked event.
 */
package examples;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import stubs.LogUploadServer;

/**
 * Does the host's part for the plugins (the Flutter engine is not here): one messenger and binding
 * for the application, calls sent as the Dart side would, and the calls the plugins invoke back.
 */
public final class FlutterHost implements BinaryMessenger.DartSide {
    /**
     * The messenger is given this host, which is how the plugins' calls toward Dart reach
     * onMethodCall.
     */
    public final BinaryMessenger messenger = new BinaryMessenger(this);
    public final FlutterPlugin.FlutterPluginBinding binding;
    /** What the plugins invoked on the Dart side, as "channel method arguments". */
    public final List<String> invoked = new CopyOnWriteArrayList<>();

    public FlutterHost(Context application) {
        binding = new FlutterPlugin.FlutterPluginBinding(application, messenger);
    }

    @Override
    public void onMethodCall(String channel, MethodCall call) {
        invoked.add(channel + " " + call.method + " " + call.arguments);
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.send(channel, new MethodCall(method, arguments), reply);
        // The Reply is returned as soon as send returns, so a plugin that answers later still
        // reads "no reply" at that point.
        return reply;
    }

    /**
     * AppsFlyer's SDK sends its requests to its own servers; this sends HTTP(S)
     * to a closed port on 127.0.0.1 through the JVM's proxy settings, so it fails here at once.
     */
    public static void keepSdkTrafficLocal() throws IOException {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket leaves it with no listener,
        // so proxied connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(closedPort));
        }
    }

    public static void clearProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /**
     * Waits for the tracker's upload of the event with this eid and returns it.
     */
    public static JsonObject awaitEvent(LogUploadServer logs, String eid) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, rescanning every upload on each pass, and then
        // fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject upload : logs.uploads) {
                // Each upload carries its events in a "data" array; an event is matched by its
                // md_eid field.
                for (JsonElement event : upload.getAsJsonArray("data")) {
                    if (eid.equals(event.getAsJsonObject().get("md_eid").getAsString())) {
                        return event.getAsJsonObject();
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no upload of " + eid);
    }

    /** The answer to one call as the Dart side gets it. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Stays "no reply" until the plugin calls one of the three result methods, and a later
         * call overwrites an earlier one.
         */
        public String kind = "no reply";
        public Object value;
        public String message;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            // Prints a success with value x as success(x), an error with code E and message m as
            // error(E, m), and anything else as the kind alone.
            return kind.equals("success") ? "success(" + value + ")"
                    : kind.equals("error") ? "error(" + value + ", " + message + ")" : kind;
        }
    }
}
