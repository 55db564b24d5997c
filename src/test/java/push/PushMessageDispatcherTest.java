package push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.wellara.luban.comm.api.LuBanComm;
import core.AppContext;
import core.AppContextHolder;
import listener.PushListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.util.RecordingLogSink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushMessageDispatcherTest {
    private final RecordingLogSink sink = new RecordingLogSink();
    private final List<String> first = new CopyOnWriteArrayList<>();
    private final List<String> second = new CopyOnWriteArrayList<>();
    private final PushListener one = record(first);
    private final PushListener two = record(second);
    private final Context context = RuntimeEnvironment.getApplication();

    private static PushListener record(List<String> into) {
        return (context, channelType, message) -> into.add(channelType + " " + message.optString("taskid")
                + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
    }

    @Before
    public void setUp() {
        AppContextHolder.set(new AppContext(context, sink, false));
        LuBanComm.getInstance().addPushListener(one);
        LuBanComm.getInstance().addPushListener(two);
    }

    @After
    public void tearDown() {
        LuBanComm.getInstance().getPushListeners().clear();
        AppContextHolder.set(null);
    }

    @Test
    public void newTaskIdReachesEveryListenerOnMainLooperAndTheReporter() throws Exception {
        PushMessageDispatcher.dispatch(context, 3, new JSONObject().put("taskid", "task-new").toString());
        assertTrue(first.isEmpty());
        assertTrue(sink.has("I/PushReporter: push arrived: channel = 3, taskid = task-new"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3 task-new main"), first);
        assertEquals(List.of("3 task-new main"), second);
    }

    @Test
    public void repeatedTaskIdEmptyTextAndBadJsonAreDropped() throws Exception {
        PushMessageDispatcher.dispatch(context, 1, "{\"taskid\":\"task-once\"}");
        PushMessageDispatcher.dispatch(context, 2, "{\"taskid\":\"task-once\",\"again\":true}");
        PushMessageDispatcher.dispatch(context, 1, "");
        PushMessageDispatcher.dispatch(context, 1, null);
        PushMessageDispatcher.dispatch(context, 1, "{\"taskid\":");
        PushMessageDispatcher.dispatch(context, 1, "{\"no_taskid\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 task-once main"), first);
        assertEquals(1, sink.lines.size());
    }
}
