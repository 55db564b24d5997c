/*
 * Keeps a sliding window of recent round-trip reports and turns it into quality scores on demand.
 * Reports arrive through updateRttReport, which prunes old entries and then appends. The two
 * getters pass the current time and the lists to ScoreUtils, and every access happens under this
 * object's lock because LinkedList has no locking of its own.
 */
package com.quavatro.iknetevaluator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.utils.ScoreUtils;
import com.quavatro.ingkee.base.utils.GlobalContext;

import java.util.LinkedList;

/**
 * 网络质量评估: 收集最近的RTT上报, 由 {@link ScoreUtils} 打分。
 */
public class IkNetQualityEvaluator {

    /**
     * ScoreUtils looks back at most 15 s (stability), so older reports are dropped.
     */
    private static final long REPORT_KEEP_MS = 15 * 1000;

    /**
     * Created eagerly when the class loads; it needs no context.
     */
    private static final IkNetQualityEvaluator sInstance = new IkNetQualityEvaluator();

    /**
     * Both in ascending time order, as ScoreUtils walks them from the newest back.
     */
    private final LinkedList<RttReport> mRttReports = new LinkedList<>();
    /**
     * Holds the same objects as the http entries in mRttReports, kept in a separate list for the
     * congestion score.
     */
    private final LinkedList<HttpRttReport> mHttpReports = new LinkedList<>();

    private IkNetQualityEvaluator() {
    }

    public static IkNetQualityEvaluator getInstance() {
        return sInstance;
    }

    @Nullable
    public Context getContext() {
        return GlobalContext.getAppContext();
    }

    public synchronized void updateRttReport(@NonNull RttReport report) {
        // Pruning happens only here. For example, with now at 100000 the cutoff is 85000, so a
        // report stamped 84000 is removed and one stamped 86000 stays. Each loop stops at the
        // first report inside the window.
        long oldest = System.currentTimeMillis() - REPORT_KEEP_MS;
        while (!mRttReports.isEmpty() && mRttReports.getFirst().time < oldest) {
            mRttReports.removeFirst();
        }
        while (!mHttpReports.isEmpty() && mHttpReports.getFirst().time < oldest) {
            mHttpReports.removeFirst();
        }
        // Reports are appended after pruning and never sorted, so the list stays in time order
        // only if reports are submitted in the order of their time stamps.
        mRttReports.add(report);
        if (report instanceof HttpRttReport) {
            mHttpReports.add((HttpRttReport) report);
        }
    }

    @NonNull
    public synchronized NetQualityReport getNetQuality() {
        return ScoreUtils.evaluateNetQuality(System.currentTimeMillis(), mRttReports);
    }

    /**
     * Score of the local queueing delay of http calls in the last 5 s, -1 without data.
     */
    public synchronized int getLocalCongestionScore() {
        return ScoreUtils.calculateLocalCongestionScore(System.currentTimeMillis(), mHttpReports);
    }
}
