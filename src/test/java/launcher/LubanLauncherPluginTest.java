/*
 * Drives the launcher plugin as Dart would, through its "luban_launcher" channel on a FlutterHost,
 * and checks what ends up in Robolectric's NotificationManager and SharedPreferences. setUp
 * attaches a fresh plugin to a fresh host before each test, so every call reaches the handler the
 * plugin registered on host.binding. Each reply is compared by the host's string form,
 * "success(value)".
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import examples.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class LubanLauncherPluginTest {
    private static final String CHANNEL = "luban_launcher";

    private Application app;
    private FlutterHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new FlutterHost(app);
        new LubanLauncherPlugin().onAttachedToEngine(host.binding);
    }

    @Test
    public void initCreatesGroupsAndChannels() {
        Map<String, Object> noImportance = new HashMap<>(Map.of("groupId", "live", "groupName", "Live",
                "channelId", "gift", "channelName", "Gifts"));
        // Four entries: importance 4, an importance of 6, one with no importance, and a non-map
        // entry that init must skip while still replying true.
        List<Object> channels = List.of(
                Map.of("groupId", "live", "groupName", "Live", "channelId", "start", "channelName", "Starts",
                        "importance", 4),
                Map.of("groupId", "chat", "groupName", "Chat", "channelId", "msg", "channelName", "Messages",
                        "importance", 6),
                noImportance,
                "not a map");
        assertEquals("success(true)", host.call(CHANNEL, "init", Map.of("channels", channels)).toString());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Three map entries name groups but "live" repeats, so groups are keyed by groupId and
        // only "live" and "chat" exist.
        assertEquals(2, manager.getNotificationChannelGroups().size());
        assertEquals("Chat", manager.getNotificationChannelGroup("chat").getName());
        // Importance 4 is taken as is and equals NotificationManager.IMPORTANCE_HIGH, and the
        // channel joins the group named by its groupId.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("start").getImportance());
        assertEquals("live", manager.getNotificationChannel("start").getGroup());
        // 6 and a missing importance are unspecified, created with the default importance
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("msg").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("gift").getImportance());
        // The channel name comes from channelName, and the group name from groupName.
        assertEquals("Gifts", manager.getNotificationChannel("gift").getName());
    }

    @Test
    public void initWithBadOrEmptyListRepliesFalse() {
        // An empty list, a channels value that is not a list, and null arguments each reply false,
        // and no channel is created by any of them.
        assertEquals("success(false)", host.call(CHANNEL, "init", Map.of("channels", List.of())).toString());
        assertEquals("success(false)", host.call(CHANNEL, "init", Map.of("channels", "live")).toString());
        assertEquals("success(false)", host.call(CHANNEL, "init", null).toString());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannels().isEmpty());
    }

    @Test
    public void setAuthStatus() {
        // The plugin stores into the preference file "luban_launcher" under the key "auth_status".
        SharedPreferences prefs = app.getSharedPreferences("luban_launcher", Context.MODE_PRIVATE);
        assertEquals("success(true)", host.call(CHANNEL, "setAuthStatus", true).toString());
        assertTrue(prefs.getBoolean("auth_status", false));

        // The string "false" and null are not Booleans, so both reply false and leave the stored
        // true as it was.
        assertEquals("success(false)", host.call(CHANNEL, "setAuthStatus", "false").toString());
        assertEquals("success(false)", host.call(CHANNEL, "setAuthStatus", null).toString());
        assertTrue(prefs.getBoolean("auth_status", false));
        assertEquals("success(true)", host.call(CHANNEL, "setAuthStatus", false).toString());
        // The default here is true, so only a stored false can pass this check, not a missing key.
        assertFalse(prefs.getBoolean("auth_status", true));
    }
}
