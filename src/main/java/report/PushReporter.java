/*
 * Writes one info log line for each arriving pass-through push, naming the channel and the
 * message's task id.
 */
package report;

import android.content.Context;

import org.json.JSONObject;

import support.util.Logger;

/**
 * Reports the arrival of a pass-through push message (its task id and the channel it came on)
 * to the caller's log sink.
 */
public final class PushReporter {
    private PushReporter() {
    }

    public static void report(Context context, String channelType, JSONObject message) {
        // optString does not throw when taskid is missing, so a message without it still gets
        // logged.
        Logger.info("PushReporter", "push arrived: channel = " + channelType
                + ", taskid = " + message.optString("taskid"));
    }
}
