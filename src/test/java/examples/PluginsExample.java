/*
 * Attaches the analytics, launcher and deep-link plugins to one FlutterHost binding, and gives the
 * last one an activity started by a VIEW intent carrying a deep link. It then sends each channel's
 * calls as the Dart side would and prints every reply. It waits for the tracker to upload
 * "app_activate", pumps the main looper until some plugin has called back toward Dart, and prints
 * those calls and every uploaded event. The proxy properties are set first so the SDK's own
 * HTTP(S) requests fail at once.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.DataAnalyticsPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import launcher.LubanLauncherPlugin;
import nvwa.appsflyer.flutter.AppsFlyerFlutterPlugin;
import stubs.LogUploadServer;

/**
 * README example: does the Flutter host's part for the three plugins under Robolectric, sends
 * calls on their channels as the Dart side would, and prints the replies, what the plugins invoke
 * back and what the tracker uploaded. Run:
 * mvn -B -q test -Dtest=PluginsExample -Dsurefire.failIfNoSpecifiedTests=false
 * then read target/surefire-reports/examples.PluginsExample-output.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    @Test
    public void run() throws Exception {
        FlutterHost.keepSdkTrafficLocal();
        Application app = RuntimeEnvironment.getApplication();
        FlutterHost host = new FlutterHost(app);
        // The upload server is closed when the try block ends, after everything has been printed.
        try (LogUploadServer logs = new LogUploadServer(0, null)) {
            new DataAnalyticsPlugin().onAttachedToEngine(host.binding);
            new LubanLauncherPlugin().onAttachedToEngine(host.binding);
            AppsFlyerFlutterPlugin appsFlyer = new AppsFlyerFlutterPlugin();
            appsFlyer.onAttachedToEngine(host.binding);
            // setup() takes the activity through its start-up lifecycle, so the plugin is attached
            // to a running activity whose intent holds deep_link_value.
            Activity activity = Robolectric.buildActivity(Activity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open?deep_link_value=room_7"))).setup().get();
            appsFlyer.onAttachedToActivity(new ActivityPluginBinding(activity));

            send(host, "inke_data_analytics", "getPlatformVersion", null);
            // init is given the local server's URL, so the tracker's uploads reach logs, where
            // awaitEvent and the final loop read them.
            send(host, "inke_data_analytics", "init", Map.of("uploadUrl", logs.url()));
            send(host, "inke_data_analytics", "track", new HashMap<>(Map.of("eid", "room_enter", "etype", "click",
                    "isRealTime", true, "room", "r1")));
            send(host, "inke_data_analytics", "trackWith", Map.of("eid", "gift_send", "etype", "action",
                    "einfo", Map.of("gift", 7), "priority", 1));
            // Sends a list where the other calls send a map, to print the reply the channel gives
            // for a wrong argument type.
            send(host, "inke_data_analytics", "track", List.of("not a map"));

            send(host, "luban_launcher", "init", Map.of("channels", List.of(
                    Map.of("groupId", "live", "groupName", "Live", "channelId", "start", "channelName", "Starts",
                            "importance", 4),
                    Map.of("groupId", "live", "groupName", "Live", "channelId", "gift", "channelName", "Gifts"))));
            // Lists the notification channels the system now holds, showing the group and
            // importance each entry from init ended up with.
            for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
                System.out.println("  channel " + channel.getId() + " group=" + channel.getGroup()
                        + " importance=" + channel.getImportance());
            }
            send(host, "luban_launcher", "setAuthStatus", true);

            send(host, "nvwa_appsflyer", "subscribeForDeepLink", null);
            send(host, "nvwa_appsflyer", "setAppsFlyerConversionListener", null);
            send(host, "nvwa_appsflyer", "init", Map.of("devKey", "demoDevKey"));
            send(host, "nvwa_appsflyer", "getAppsFlyerID", null);
            send(host, "nvwa_appsflyer", "setCustomerUserId", Map.of("uid", "u42"));

            FlutterHost.awaitEvent(logs, "app_activate");
            // Runs at most 100 rounds of 20 ms, about two seconds. Each round runs the tasks
            // queued on Robolectric's main looper, and the loop stops as soon as any call toward
            // Dart has been recorded.
            for (int i = 0; i < 100 && host.invoked.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            send(host, "nvwa_appsflyer", "stop", Map.of("enable", true));

            for (String invoked : host.invoked) {
                System.out.println("plugin -> dart: " + invoked);
            }
            for (JsonObject upload : logs.uploads) {
                for (JsonElement event : upload.getAsJsonArray("data")) {
                    JsonObject data = event.getAsJsonObject();
                    System.out.println("uploaded event " + data.get("md_eid") + " " + data.get("md_einfo"));
                }
            }
        }
        // Removes the proxy properties so later tests in the same JVM connect directly.
        FlutterHost.clearProxy();
    }

    private static void send(FlutterHost host, String channel, String method, Object arguments) {
        String sent = "dart -> " + channel + " " + method + " " + arguments;
        // Prints a line such as "dart -> channel method arguments  reply: success(...)", using
        // Reply's toString.
        System.out.println(sent + "  reply: " + host.call(channel, method, arguments));
    }
}
