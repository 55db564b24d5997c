/*
 * Tests PushMessageDispatcher.dispatch with two listeners added to the LuBanComm singleton and an
 * AppContext whose sink records log lines. dispatch reports an accepted message to the log at once
 * but reaches the listeners only when the main looper is idled. tearDown clears the singleton's
 * listeners and the context holder so that no test affects the next.
 */
package push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.wellara.luban.comm.api.LuBanComm;
import core.*;
import listener.PushListener;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import support.util.RecordingLogSink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushMessageDispatcherTest {
    private final RecordingLogSink sink = new RecordingLogSink();
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    private PushListener listener(String name) {
        // Records, for example, "a 3 task-new main": listener name, channel type, the message's
        // taskid and the looper it ran on.
        return (context, channelType, message) -> got.add(name + " " + channelType + " " + message.optString("taskid")
                + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
    }

    @Before
    public void setUp() {
        // The third argument is the debug flag, which is off here.
        AppContextHolder.set(new AppContext(context, sink, false));
        LuBanComm.getInstance().addPushListener(listener("a"));
        LuBanComm.getInstance().addPushListener(listener("b"));
    }

    @After
    public void tearDown() {
        LuBanComm.getInstance().getPushListeners().clear();
        AppContextHolder.set(null);
    }

    @Test
    public void newTaskIdReachesEveryListenerOnMainLooperAndTheReporter() {
        PushMessageDispatcher.dispatch(context, 3, "{\"taskid\":\"task-new\"}");
        // Nothing is delivered until the main looper runs its posted work.
        assertTrue(got.isEmpty());
        assertTrue(sink.has("I/PushReporter: push arrived: channel = 3, taskid = task-new"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both listeners run on the main looper, in the order they were added.
        assertEquals(List.of("a 3 task-new main", "b 3 task-new main"), got);
    }

    @Test
    public void repeatedTaskIdEmptyTextAndBadJsonAreDropped() {
        PushMessageDispatcher.dispatch(context, 1, "{\"taskid\":\"task-once\"}");
        // The same taskid on another channel is dropped, even though the JSON differs.
        PushMessageDispatcher.dispatch(context, 2, "{\"taskid\":\"task-once\",\"again\":true}");
        PushMessageDispatcher.dispatch(context, 1, "");
        PushMessageDispatcher.dispatch(context, 1, "{\"taskid\":");
        // Empty text, truncated JSON and a message without taskid are each dropped as well.
        PushMessageDispatcher.dispatch(context, 1, "{\"no_taskid\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a 1 task-once main", "b 1 task-once main"), got);
        // Only the first message reached the reporter, so exactly one log line exists.
        assertEquals(1, sink.lines.size());
    }
}
