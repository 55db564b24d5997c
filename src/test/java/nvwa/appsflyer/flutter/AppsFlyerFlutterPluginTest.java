/*
 * Runs the AppsFlyer plugin and the data-analytics plugin on the same FlutterHost, so the SDK's
 * activation event is uploaded to a local LogUploadServer and can be read back. channelFlow calls
 * the channel in an order that matters. Deep-link and conversion subscriptions come first, then
 * init, the id lookup, deep-link delivery, conversion data pushed in by reflection, listener
 * removal, customer id, stop, and a second init. The class-level hooks route SDK traffic before
 * any test and clear that routing after all tests, and stopSdk stops the SDK after each test. The
 * second test checks only how the plugin follows the activity across a configuration change.
 */
package nvwa.appsflyer.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.ingkee.atom.AtomManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import analytics.DataAnalyticsPlugin;
import examples.FlutterHost;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import stubs.LogUploadServer;

/**
 * The real AppsFlyer SDK runs here with its HTTP(S) sent to a closed local port; the install
 * referrer fails as it does without Play. TrackTask initialises AppsFlyer once per process, so
 * the channel's calls are one flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerFlutterPluginTest {
    private static final String CHANNEL = "nvwa_appsflyer";

    @BeforeClass
    public static void keepLocal() throws Exception {
        // Runs once before any test, so that no SDK call in this class is made before the routing
        // is in place.
        FlutterHost.keepSdkTrafficLocal();
    }

    @After
    public void stopSdk() {
        // Stops the SDK after each test, so a later test does not start with a running SDK.
        AppsFlyerLib.getInstance().stop(true, RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void clearProxy() {
        FlutterHost.clearProxy();
    }

    @Test
    public void channelFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterHost host = new FlutterHost(app);
        // try-with-resources closes the upload server when the flow ends, including when an
        // assertion fails.
        try (LogUploadServer logs = new LogUploadServer(0, null)) {
            new DataAnalyticsPlugin().onAttachedToEngine(host.binding);
            // The analytics plugin gets the server's URL first, so the app_activate event awaited
            // below has somewhere to go.
            host.call("inke_data_analytics", "init", Map.of("uploadUrl", logs.url()));
            // The launching intent carries deep_link_value=room_7, which must come back in the
            // deepLinkListener payload.
            Activity activity = Robolectric.buildActivity(Activity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open?deep_link_value=room_7"))).setup().get();
            AppsFlyerFlutterPlugin plugin = new AppsFlyerFlutterPlugin();
            plugin.onAttachedToEngine(host.binding);
            // The plugin is attached to the engine first and then to the activity, as the engine
            // would attach it.
            plugin.onAttachedToActivity(new ActivityPluginBinding(activity));

            // Both subscriptions are made before init and reply success(null) even though the SDK
            // is not started yet.
            assertEquals("success(null)", host.call(CHANNEL, "subscribeForDeepLink", null).toString());
            assertEquals("success(null)", host.call(CHANNEL, "setAppsFlyerConversionListener", null).toString());
            assertEquals("success(null)", host.call(CHANNEL, "init", Map.of("devKey", "devKey1")).toString());

            // The id read straight from the SDK must match three places: the channel reply,
            // AtomManager's model and the uploaded activation event.
            String afid = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
            assertEquals("success({apps_flyer_id=" + afid + "})", host.call(CHANNEL, "getAppsFlyerID", null).toString());
            assertEquals(afid, AtomManager.getInstance().getAtomModel().getAfid());
            JsonObject activation = FlutterHost.awaitEvent(logs, "app_activate").getAsJsonObject("md_einfo");
            assertEquals(afid, activation.get("apps_flyer_id").getAsString());
            assertEquals(app.getPackageName(), activation.get("package_name").getAsString());
            // With no Play install referrer, the event either omits install_referrer or sends it
            // as JSON null.
            assertTrue(!activation.has("install_referrer") || activation.get("install_referrer").isJsonNull());

            // awaitInvoked returns the JSON the plugin passed to Dart, such as
            // {"deepLinkStatus":"FOUND",...}.
            JsonObject deepLink = JsonParser.parseString(awaitInvoked(host, "deepLinkListener")).getAsJsonObject();
            assertEquals("FOUND", deepLink.get("deepLinkStatus").getAsString());
            assertEquals("room_7", deepLink.getAsJsonObject("deepLinkObj").get("deep_link_value").getAsString());

            // AppsFlyer gets conversion data only from its servers: hand it to the listener the SDK holds
            AppsFlyerConversionListener sdkListener = heldConversionListener();
            // A TreeMap sorts the keys, so the JSON is always af_status then campaign and the
            // string compare below is stable.
            sdkListener.onConversionDataSuccess(new TreeMap<>(Map.of("af_status", "Non-organic", "campaign", "c1")));
            assertEquals("{\"af_status\":\"Non-organic\",\"campaign\":\"c1\"}",
                    awaitInvoked(host, "appsFlyerConversionListener"));

            assertEquals("success(null)", host.call(CHANNEL, "removeAppsFlyerConversionListener", null).toString());
            // After removal, a second conversion callback is fed in and the looper is idled, so
            // any posted call would have run.
            sdkListener.onConversionDataSuccess(Map.of("af_status", "Organic"));
            shadowOf(Looper.getMainLooper()).idle();
            // Still one appsFlyerConversionListener call, the one made before removal.
            assertEquals(1, host.invoked.stream().filter(s -> s.contains("appsFlyerConversionListener")).count());

            assertEquals("success(null)", host.call(CHANNEL, "setCustomerUserId", Map.of("uid", "u42")).toString());
            // The uid given to setCustomerUserId lands in the SDK's APP_USER_ID property.
            assertEquals("u42", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
            assertEquals("success(null)", host.call(CHANNEL, "stop", Map.of("enable", true)).toString());
            // stop with enable true puts the SDK into its stopped state.
            assertTrue(AppsFlyerLib.getInstance().isStopped());

            // a second init changes nothing: the SDK keeps the listener of the first
            assertEquals("success(null)", host.call(CHANNEL, "init", Map.of("devKey", "devKey2")).toString());
            assertSame(sdkListener, heldConversionListener());
        }
    }

    @Test
    public void newIntentsGoToTheActivityRecreatedByAConfigurationChange() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        AppsFlyerFlutterPlugin plugin = new AppsFlyerFlutterPlugin();
        plugin.onAttachedToActivity(new ActivityPluginBinding(first));
        // Detaching for a configuration change and then reattaching with a new binding must move
        // the plugin's new-intent handling onto the recreated activity.
        plugin.onDetachedFromActivityForConfigChanges();
        ActivityPluginBinding binding = new ActivityPluginBinding(recreated);
        plugin.onReattachedToActivityForConfigChanges(binding);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open?deep_link_value=room_8"));
        // The binding passes the intent to the listeners registered on it, and the plugin sets the
        // intent on the activity that binding holds.
        binding.onNewIntent(intent);
        assertSame(intent, recreated.getIntent());
    }

    /**
     * Polls for up to 20 s. Each round drains the main looper so that work posted there runs, then
     * looks for the first host.invoked entry starting with "nvwa_appsflyer <method> ". It returns
     * the text after that prefix; the +2 skips the two spaces, so "nvwa_appsflyer deepLinkListener
     * {...}" gives "{...}". It sleeps 20 ms between rounds and fails the test with "no <method>"
     * when time runs out.
     */
    private static String awaitInvoked(FlutterHost host, String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String invoked : host.invoked) {
                if (invoked.startsWith(CHANNEL + " " + method + " ")) {
                    return invoked.substring(CHANNEL.length() + method.length() + 2);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + method);
    }

    /**
     * Takes the first field declared on the SDK instance's runtime class whose type is exactly
     * AppsFlyerConversionListener and reads it with get(null). That works only for a static field.
     * Fails the test if no such field is declared.
     */
    private static AppsFlyerConversionListener heldConversionListener() throws IllegalAccessException {
        for (Field field : AppsFlyerLib.getInstance().getClass().getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                return (AppsFlyerConversionListener) field.get(null);
            }
        }
        throw new AssertionError("no conversion listener in the SDK");
    }
}
