/*
 * Starts auto-tracking with a new config whose biz field is the app name read from the context's
 * AppIdMeta, passing both to the AutoTrackManager singleton.
 */
package app.bootstrap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;

public class AutoTrackInit {

    public static void initAutoTrack2(@NonNull Context context) {
        AutoTrackConfig config = new AutoTrackConfig();
        config.biz = AppIdMeta.obtainFrom(context).appName;
        AutoTrackManager.getInstance().initAutoTrack(context, config);
    }

}
