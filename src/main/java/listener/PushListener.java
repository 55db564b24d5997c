/*
 * Callback for pass-through push messages, given the context, the channel type number and the
 * message as JSON.
 */
package listener;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives each new pass-through push message, on the main thread.
 */
public interface PushListener {
    void onPushMessage(Context context, int channelType, JSONObject message);
}
