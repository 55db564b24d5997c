/*
 * Drives the analytics plugin through FlutterHost on the inke_data_analytics channel, where each
 * call returns a Reply whose text shows success, error or notImplemented. setUp attaches a fresh
 * plugin and starts a LogUploadServer. The init call points the tracker library at that server's
 * url, and track calls are checked by waiting until the uploaded event reaches the server.
 * tearDown disables the shared Trackers singleton so that one test's configuration does not keep
 * sending events during the next.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;



import com.google.gson.JsonObject;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import examples.FlutterHost;
import examples.FlutterHost.Reply;
import stubs.LogUploadServer;

@RunWith(RobolectricTestRunner.class)
public class DataAnalyticsPluginTest {
    private static final String CHANNEL = "inke_data_analytics";

    private FlutterHost host;
    private DataAnalyticsPlugin plugin;
    private LogUploadServer logs;

    @Before
    public void setUp() throws Exception {
        host = new FlutterHost(RuntimeEnvironment.getApplication());
        plugin = new DataAnalyticsPlugin();
        plugin.onAttachedToEngine(host.binding);
        logs = new LogUploadServer(0, null);
    }

    @After
    public void tearDown() {
        Trackers.getInstance().setEnable(false);
        logs.close();
    }

    @Test
    public void platformVersionAndUnknownMethod() {
        assertEquals("success(Android 15)", host.call(CHANNEL, "getPlatformVersion", null).toString());
        // A method name the plugin does not handle, such as flush, answers notImplemented rather
        // than an error.
        assertEquals("notImplemented", host.call(CHANNEL, "flush", null).toString());
    }

    @Test
    public void initConfiguresTrackersAndTrackSendsTheRest() throws Exception {
        assertEquals("success(true)", host.call(CHANNEL, "init", Map.of("uploadUrl", logs.url())).toString());
        assertEquals(logs.url(), Trackers.getInstance().getTrackerConfig().getUploadUrl());

        // eid, etype, path and isRealTime control the event itself. The upload assertion below
        // shows that only the leftover room key ends up in md_einfo.
        Map<String, Object> args = new HashMap<>(Map.of("eid", "room_enter", "etype", "click", "path", true,
                "isRealTime", true, "room", "r1"));
        assertEquals("success(true)", host.call(CHANNEL, "track", args).toString());
        // Waits on the log server for the uploaded event whose id is room_enter.
        JsonObject event = FlutterHost.awaitEvent(logs, "room_enter");
        assertEquals("click", event.get("md_etype").getAsString());
        assertEquals("{\"room\":\"r1\"}", event.get("md_einfo").toString());
    }

    @Test
    public void initErrorsAndDisabledUpload() {
        Reply missing = host.call(CHANNEL, "init", Map.of("needUpload", true));
        // needUpload without an uploadUrl is rejected with an error reply instead of a thrown
        // exception.
        assertEquals("error(error, uploadUrl can not be null or empty!!)", missing.toString());

        assertEquals("success(true)",
                host.call(CHANNEL, "init", Map.of("uploadUrl", logs.url(), "needUpload", false)).toString());
        // With needUpload false, uploadEnabled stays false and a later track call answers
        // success(false) instead of sending.
        assertFalse(plugin.uploadEnabled);
        Map<String, Object> args = new HashMap<>(Map.of("eid", "e", "etype", "click", "isRealTime", true));
        assertEquals("success(false)", host.call(CHANNEL, "track", args).toString());
        // A List argument instead of a Map is refused with an error reply whose message part is
        // empty.
        assertEquals("error(埋点参数必须为Map类型, )", host.call(CHANNEL, "track", List.of("e")).toString());
    }

    @Test
    public void trackWith() throws Exception {
        // Priority 1 gives Core, 2 gives Important and 0 gives Normal.
        assertEquals(TrackerPriority.Core, plugin.toTrackerPriority(1));
        assertEquals(TrackerPriority.Important, plugin.toTrackerPriority(2));
        assertEquals(TrackerPriority.Normal, plugin.toTrackerPriority(0));
        host.call(CHANNEL, "init", Map.of("uploadUrl", logs.url()));

        // Unlike track, trackWith takes einfo as its own nested map, which is uploaded unchanged
        // as md_einfo.
        Reply sent = host.call(CHANNEL, "trackWith",
                Map.of("eid", "gift_send", "etype", "action", "einfo", Map.of("gift", 7), "priority", 1));
        assertEquals("success(true)", sent.toString());
        assertEquals("{\"gift\":7}", FlutterHost.awaitEvent(logs, "gift_send").get("md_einfo").toString());

        // A missing eid or etype is each reported as an error whose message names the absent key.
        assertEquals("error(, eid==null, 该参数必须非空)",
                host.call(CHANNEL, "trackWith", Map.of("etype", "action")).toString());
        assertEquals("error(, etype==null, 该参数必须非空)",
                host.call(CHANNEL, "trackWith", Map.of("eid", "gift_send")).toString());
    }
}
