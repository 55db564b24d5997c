/*
 * Buffers network log entries in memory and sends them as one tracker event, "moni_network" in
 * category "quality". addNetworkLogModel stamps the batch start time on the first entry after a
 * clear, and once 30 entries are held it reports and clears the buffer. startForeBackgroundReport
 * also flushes the buffer each time the app goes to the background. Report and clear run under the
 * instance lock, so an entry added between them cannot be dropped unreported.
 */
package com.quavatro.ingkee.network.quality.track;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import appstate.AppStateListener;
import appstate.AppStateMonitor;

public class NetworkLogManager {

    private static final NetworkLogManager sInstance = new NetworkLogManager();
    private final AtomicBoolean backgroundReportFlag = new AtomicBoolean(false);

    //TODO 参数化
    private static final int mLimit = 30;
    /**
     * Live buffer; getNetworkLogList returns this same list, not a copy.
     */
    private final CopyOnWriteArrayList<NetworkLogModel> networkLogList = new CopyOnWriteArrayList<>();
    /**
     * A single event object is reused for every report, and each report overwrites its start, end
     * and payload fields.
     */
    private final TrackMoniNetwork trackMoniNetworkStub = new TrackMoniNetwork();

    private NetworkLogManager() {
    }

    public static NetworkLogManager getInstance() {
        return sInstance;
    }

    public synchronized void addNetworkLogModel(NetworkLogModel wsLog) {
        networkLogList.add(wsLog);

        // Size 1 means this is the first entry since the last clear, so it marks the batch start;
        // e.g. the 31st add, right after a flush at 30, restarts the clock.
        if (networkLogList.size() <= 1) {
            trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
        }

        // At 30 entries the batch is sent and emptied within the same locked call.
        if (networkLogList.size() >= mLimit) {
            reportNetworkLog();
            clearNetworkLogModel();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized void clearNetworkLogModel() {
        networkLogList.clear();
    }

    public CopyOnWriteArrayList<NetworkLogModel> getNetworkLogList() {
        return networkLogList;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized void reportNetworkLog() {

        CopyOnWriteArrayList<NetworkLogModel> networkLogModels = this.getNetworkLogList();
        if (networkLogModels == null) {
            return;
        }

        int size = networkLogModels.size();
        if (size <= 0) {
            return;
        }

        // Fallback so the event always carries a start time when none was stamped yet.
        if (TextUtils.isEmpty(trackMoniNetworkStub.start_time)) {
            trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
        }
        trackMoniNetworkStub.net_infos = Jsons.toJson(networkLogModels);
        trackMoniNetworkStub.end_time = String.valueOf(System.currentTimeMillis());

        // This is only a warning: the event is still handed to Trackers.
        if (Trackers.getInstance().getTrackerConfig() == null) {
            IKLog.w("NetworkQuality", "Please init Trackers first!!!");
        }
        Trackers.getInstance().sendTrackData(trackMoniNetworkStub, "moni_network", "quality");

        IKLog.d("NetworkQuality", "report network log, count = " + size);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void startForeBackgroundReport() {
        // compareAndSet succeeds only for the first caller, so the background listener is
        // registered at most once however often this is called.
        boolean previous = this.backgroundReportFlag.compareAndSet(false, true);
        if (previous) {
            AppStateMonitor.getInstance().addListener(new AppStateListener() {
                @Override
                public void onForeground() {
                }

                @Override
                public void onBackground() {
                    // Going to background flushes whatever is buffered, even below the limit; an
                    // empty buffer returns early without sending.
                    // Under one lock, so no entry added in between is cleared unreported.
                    synchronized (NetworkLogManager.this) {
                        NetworkLogManager.this.reportNetworkLog();
                        NetworkLogManager.this.clearNetworkLogModel();
                    }
                }
            });
        }
    }
}
