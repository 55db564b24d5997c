/*
 * Singleton the launcher uses to register notification groups and channels from a
 * NotificationChannelParams, and to store whether the user has granted authorisation. Both methods
 * go through the global app context, so it must be available before either is called. Channels are
 * created in list order, each one after its group, so a channel's group already exists when the
 * channel names it.
 */
package launch;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.logger.IKLog;
import com.wellara.luban.comm.api.NotificationChannelParams;

/**
 * What the launcher sets up for the app: its notification groups and channels, and the user's
 * authorisation status (kept in the "luban_launcher" preferences under "auth_status").
 */
public class LauncherManager {
    private static final String TAG = "LauncherManager";
    private static final String PREFS = "luban_launcher";
    private static final String KEY_AUTH_STATUS = "auth_status";
    private static final LauncherManager sInstance = new LauncherManager();

    private LauncherManager() {
    }

    @NonNull
    public static LauncherManager getInstance() {
        return sInstance;
    }

    /**
     * Creates each channel, and its group first when it names one. A channel without an id is
     * skipped. An unspecified importance, which Android does not accept for a channel, becomes the
     * default one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initNotificationChannels(@NonNull NotificationChannelParams params) {
        // Fetched once and used for every channel in the list.
        NotificationManager manager = GlobalContext.getAppContext().getSystemService(NotificationManager.class);
        for (NotificationChannelParams.ChannelInfo info : params.getChannels()) {
            // TextUtils.isEmpty treats null and an empty string alike, so both skip the channel
            // with a warning.
            if (TextUtils.isEmpty(info.channelId)) {
                IKLog.w(TAG, "channel without id skipped, group " + info.groupId);
                continue;
            }
            if (!TextUtils.isEmpty(info.groupId)) {
                // Creating a group with an existing id updates it, so a group named by several
                // channels is just created again each time.
                manager.createNotificationChannelGroup(new NotificationChannelGroup(info.groupId, info.groupName));
            }
            // Example: a ChannelInfo never given withImportance keeps IMPORTANCE_UNSPECIFIED and
            // is created with IMPORTANCE_DEFAULT, while one given IMPORTANCE_HIGH keeps HIGH.
            int importance = info.importance == NotificationManager.IMPORTANCE_UNSPECIFIED
                    ? NotificationManager.IMPORTANCE_DEFAULT : info.importance;
            NotificationChannel channel = new NotificationChannel(info.channelId, info.channelName, importance);
            // Same test as for the group, so a channel is only put into a group that was just
            // created.
            if (!TextUtils.isEmpty(info.groupId)) {
                channel.setGroup(info.groupId);
            }
            manager.createNotificationChannel(channel);
        }
    }

    public void setAuthStatus(boolean authorized) {
        // apply writes to disk in the background and returns at once; a read made straight after
        // still sees the new value in memory.
        GlobalContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AUTH_STATUS, authorized).apply();
    }
}
