/*
 * Handles pass-through push messages. Each JSON message must carry a non-empty taskid, and an id
 * already seen is dropped, so each task is reported and delivered at most once per process. A new
 * message is reported through PushReporter on the calling thread and then handed to every
 * registered PushListener on the main thread. Malformed JSON is printed and dropped.
 */
package push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import listener.PushListener;

import report.PushReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息接收管理类
 */
public class PushMessageDispatcher {

    /**
     * Ids are never removed, so the set grows for the life of the process and a repeated id is
     * dropped however late it comes.
     */
    public static final Set<String> seenTaskIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String typeToString(int type) {
        return String.valueOf(type);
    }

    public static void dispatch(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, msg);
        try {
            JSONObject message = new JSONObject(msg);
            // optString returns an empty string when the key is missing, and the next check
            // rejects that.
            String taskId = message.optString("taskid");
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            // Set.add checks and adds in one step, so a task id delivered twice at once passes once.
            if (!seenTaskIds.add(taskId)) {
                String.format("收到重复的透传消息~:%s", taskId);
                return;
            }
            // Reporting runs before delivery, on the caller's thread, and only for ids seen for
            // the first time.
            PushReporter.report(context, typeToString(channelType), message);
            // The listener list is read when the runnable runs on the main looper, not when the
            // message arrives.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PushListener pushListener : LuBanComm.getInstance().getPushListeners()) {
                        pushListener.onPushMessage(context, channelType, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            String.format("收到透传消息解析失败~ %s", Log.getStackTraceString(e));
        }
    }
}
