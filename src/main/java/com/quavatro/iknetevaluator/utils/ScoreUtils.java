/*
 * Turns recent round-trip measurements into 0–100 scores and an overall network quality verdict.
 * Each public method walks its list backward from the newest report and stops at the first one
 * older than its window, so the lists are expected to be in ascending time order. Each report is
 * scored through piecewise linear bands chosen by its type. The scores are combined into an
 * average weighted by recency and type. Stability counts how often the good/bad delay verdict
 * flips over 15 seconds. evaluateNetQuality merges the delay and stability results with a
 * connectivity check that uses the evaluator's context.
 */
package com.quavatro.iknetevaluator.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.util.LinkedList;
import java.util.ListIterator;

public class ScoreUtils {

    /**
     * Returns a weighted average of queueing-delay scores from the last 5 seconds, or -1 when the
     * list is empty or no report in the window has a usable wait time.
     */
    public static int calculateLocalCongestionScore(long currentTime, LinkedList<HttpRttReport> localCongestion) {
        if (localCongestion == null || localCongestion.size() == 0)
            return -1;

        boolean hasData = false;
        double score = 0D;
        ListIterator<HttpRttReport> iterator = localCongestion.listIterator(localCongestion.size());

        double scoreSum = 0;
        double weightSum = 0d;


        while (iterator.hasPrevious()) {
            HttpRttReport report = iterator.previous();
            if (report == null)
                continue;
            long timeStamp = report.time;
            // Reports are scanned newest first, so the first one older than 5 s ends the scan and
            // the entries behind it are never looked at.
            if (currentTime - timeStamp > 5 * 1000)
                break;

            int s = scoreForLocalCongestion(report.waitTime);

            if (s == -1)
                continue;

            hasData = true;

            double w = getWeightByType(report.type, currentTime, report.time);

            scoreSum += w * s;
            weightSum += w;
        }

        // weightSum is positive here, since every counted report within the 5 s window adds a
        // weight of at least 1000/5000 * 0.64 = 0.128, so the division cannot be by zero.
        if (hasData)
            score = scoreSum / weightSum;

        return hasData ? (int) score : -1;
    }


    /**
     * Maps a wait time in ms to a score through bands that fall from 100 to 10. For example, 80 ms
     * lies in the 40–120 band and gives max(80, 90 - 10*40/80) = 85. A negative input means no
     * data (-1), and 2000 ms or more scores 0.
     */
    private static int scoreForLocalCongestion(double queueingDelay) {
        if (queueingDelay < 0) {
            return -1;
        }
        double score;
        if (queueingDelay < 40) {
            score = getScore(100, 10, queueingDelay, 0, 40);
        } else if (queueingDelay < 120) {
            score = getScore(90, 10, queueingDelay, 40, 120);
        } else if (queueingDelay < 240) {
            score = getScore(80, 10, queueingDelay, 120, 240);
        } else if (queueingDelay < 400) {
            score = getScore(70, 20, queueingDelay, 240, 400);
        } else if (queueingDelay < 1000) {
            score = getScore(50, 40, queueingDelay, 400, 1000);
        } else if (queueingDelay < 2000) {
            score = getScore(10, 10, queueingDelay, 1000, 2000);
        } else {
            return 0;
        }
        return (int) score;
    }

    /**
     * app层网络质量评估
     */
    public static int calculateNetDelayScore(long currentTime, LinkedList<RttReport> netDelay) {
        // Same weighted 5-second average as the local congestion score, but each report is scored
        // by its concrete type through scoreOfRecord.
        if (netDelay == null || netDelay.size() == 0)
            return -1;

        boolean hasData = false;
        double score = 0D;
        ListIterator<RttReport> iterator = netDelay.listIterator(netDelay.size());

        double scoreSum = 0;
        double weightSum = 0d;

        while (iterator.hasPrevious()) {
            RttReport report = iterator.previous();
            if (report == null)
                continue;
            long timeStamp = report.time;
            if (currentTime - timeStamp > 5 * 1000)
                break;


            int s = scoreOfRecord(report);
            if (s == -1)
                continue;
            hasData = true;


            double w = getWeightByType(report.type, currentTime, report.time);

            scoreSum += w * s;
            weightSum += w;
        }

        if (hasData)
            score = scoreSum / weightSum;

        return hasData ? (int) score : -1;
    }

    /**
     * app层网络质量评估
     */
    public static int calculateNetStabilityScore(long currentTime, LinkedList<RttReport> netStability) {
        // Scores stability over the last 15 seconds: the more often the good/bad delay verdict
        // flips between consecutive evaluated reports, and the more recent the flips, the lower
        // the score.
        if (netStability == null || netStability.size() == 0)
            return -1;

        int delayConunt = 0;
        int changeCount = 0;
        double weightSum = 0;
        RttReport prevRecord = null;

        for (ListIterator<RttReport> iterator = netStability.listIterator(netStability.size());
             iterator.hasPrevious(); ) {
            RttReport report = iterator.previous();
            if (report == null)
                continue;
            long timeStamp = report.time;
            if (currentTime - timeStamp > 5 * 3 * 1000)
                break;

            // delay evaluation: 1 good, 2 bad, 3 not evaluated / invalid
            if (report.delayEvaluation == 3)
                report.delayEvaluation = evaluateNetDelay(report);

            // The verdict computed above is stored back into the report, so later calls reuse it
            // instead of evaluating it again.
            int delayEvaluation = report.delayEvaluation;
            if (delayEvaluation == 3)
                continue;

            ++delayConunt;

            if (prevRecord == null) {
                prevRecord = report;
                continue;
            }

            // prevRecord only moves on a flip, but it always carries the last seen verdict, so
            // each report is still compared with its predecessor. Each flip adds the age weight of
            // the older report of the pair.
            if (prevRecord.delayEvaluation != delayEvaluation) {
                ++changeCount;
                weightSum += getWeightByAge(currentTime, report.time);
                prevRecord = report;
            }
        }

        // For example, four evaluated reports with one flip 3 s old give weightSum 1 and a score
        // of 100 - (int)(100*1/3) = 67. With exactly two reports, only a steady pair scores 90; a
        // flip, or fewer reports, yields -1.
        if (delayConunt >= 3) {
            return (100 - (int) (100D * weightSum / (delayConunt - 1)));
        } else if (delayConunt >= 2) {
            if (changeCount == 0) {
                return 90;
            }
        }

        return -1;
    }

    /**
     * Weights by age in steps: up to 5 s weighs 1, up to 10 s 0.6, up to 15 s 0.36, and older 0.
     * The loop runs from i = 3 down, so the smallest matching band is written last. For example,
     * 7000 ms is set to 0.36 at i = 3, then 0.6 at i = 2, and kept at i = 1.
     */
    private static double getWeightByAge(long currentTime, long timeStamp) {
        double w = 0;
        long age = currentTime - timeStamp;

        for (int i = 3; i >= 1; --i) {
            w = age <= 5000 * i ? Math.pow(0.6d, i - 1) : w;
        }
        return w;
    }

    /**
     * @return 1 if the delay is good, 2 if it is bad, 3 if the report is invalid
     */
    private static int evaluateNetDelay(RttReport report) {
        // An rtt below 0.0001 counts as no measurement. HTTP reports are judged by their
        // size-aware score, where 30 or above is good, so an unscorable size counts as bad. Other
        // types compare rtt with the per-type limit from getMaxRtt.
        if (report == null || report.rtt < 0.0001)
            return 3;

        long maxDelay = getMaxRtt(report.type);
        boolean isGood = false;
        if ("http".equals(report.type))
            isGood = scoreForHttp((HttpRttReport) report) >= 30;
        else
            isGood = report.rtt <= maxDelay;
        return isGood ? 1 : 2;
    }

    /**
     * Returns true as soon as a report within the timeout has an rtt strictly between 0.0001 and
     * 10000 ms. Returns false if the list is empty or the newest-first scan reaches an older
     * report first.
     */
    private static boolean checkRttReport(long currentTime, LinkedList<RttReport> rttReports, long timeout) {
        if (rttReports == null || rttReports.size() == 0)
            return false;

        for (ListIterator<RttReport> iterator = rttReports.listIterator(rttReports.size()); iterator.hasPrevious(); ) {
            RttReport report = iterator.previous();
            if (report == null)
                continue;
            if (currentTime - report.time > timeout)
                return false;
            double rtt = report.rtt;
            if (0.0001 < rtt && rtt < 10000)
                return true;
        }
        return false;
    }

    @NonNull
    public static NetQualityReport evaluateNetQuality(long currentTime, LinkedList<RttReport> rttReports) {
        // The connectivity check runs only when a context exists; without one, maybeNoConnected
        // stays false and the result can never be 5.
        Context context = IkNetQualityEvaluator.getInstance().getContext();
        boolean maybeNoConnected = false;
        if (context != null && !CommonUtils.maybeConnectInternet(context))
            maybeNoConnected = true;

        // net quality: 1 good, 2 bad, 3 unknown, 4 unstable, 5 disconnected
        if (rttReports == null)
            return maybeNoConnected ? new NetQualityReport(5) : new NetQualityReport(3);

        // Starts from 3 (unknown); the fields below are filled only when enough data exists.
        NetQualityReport report = new NetQualityReport(3);

        int delayConunt = 0;
        int changeCount = 0;
        double weightSum = 0;
        RttReport prevRecord = null;


        boolean hasData = false;
        double score = 0D;


        double scoreSum = 0;
        double weightSum_ = 0;


        // One backward pass feeds both metrics: the delay average uses reports up to 5 s old and
        // the stability count uses reports up to 15 s old, mirroring calculateNetDelayScore and
        // calculateNetStabilityScore.
        for (ListIterator<RttReport> iterator = rttReports.listIterator(rttReports.size());
             iterator.hasPrevious(); ) {
            RttReport r = iterator.previous();
            if (r == null)
                continue;
            long timeStamp = r.time;

            // delay score uses the last 5 seconds
            if (currentTime - timeStamp <= 5 * 1000) {
                // This continue also skips the stability step for the report; for such an rtt,
                // evaluateNetDelay would return 3 anyway.
                if (r.rtt <= 0)
                    continue;
                int s = scoreOfRecord(r);
                if (s != -1) {
                    double w = getWeightByType(r.type, currentTime, r.time);
                    scoreSum += w * s;
                    weightSum_ += w;
                    hasData = true;
                }
            }

            // stability uses the last 15 seconds
            if (currentTime - timeStamp > 5 * 3 * 1000)
                break;

            if (r.delayEvaluation == 3)
                r.delayEvaluation = evaluateNetDelay(r);

            int delayEvaluation = r.delayEvaluation;

            if (delayEvaluation == 3)
                continue;

            ++delayConunt;

            if (prevRecord == null) {
                prevRecord = r;
                continue;
            }

            if (prevRecord.delayEvaluation != delayEvaluation) {
                ++changeCount;
                weightSum += getWeightByAge(currentTime, r.time);
                prevRecord = r;
            }
        }

        if (hasData) {
            score = scoreSum / weightSum_;
            report.delayScore = (int) score;
            // A weighted delay score of 50 or more counts as good.
            report.delayEvaluation = report.delayScore >= 50 ? 1 : 2;
        }

        if (delayConunt >= 3) {
            int score_ = (100 - (int) (100D * weightSum / (delayConunt - 1)));
            report.stabilityScore = score_;
            // Uses the same stability formula as calculateNetStabilityScore, with 33 as the
            // good/bad cut. With two reports and a flip, the stability fields are left unset.
            report.stabilityEvaluation = (score_ >= 33 ? 1 : 2);
        } else if (delayConunt >= 2) {
            if (changeCount == 0) {
                report.stabilityScore = 90;
                report.stabilityEvaluation = 1;
            }
        }


        // Disconnected requires both a failed context check and no valid rtt in the last 15 s.
        // Otherwise bad delay decides the result, and good delay gives 1 when stability is good or
        // 4 when it is bad. Any other combination keeps the value the report was built with.
        if (maybeNoConnected && !ScoreUtils.checkRttReport(currentTime, rttReports, 1000 * 5 * 3))
            report.netQuality = 5;
        else {
            if (report.delayEvaluation == 2)
                report.netQuality = 2;
            else if (report.delayEvaluation == 1 && report.stabilityEvaluation == 1)
                report.netQuality = 1;
            else if (report.delayEvaluation == 1 && report.stabilityEvaluation == 2)
                report.netQuality = 4;
        }


        return report;
    }


    /**
     * Only ping has a tighter limit (200 ms); tcp, http and any other type fall back to 1000 ms.
     */
    private static long getMaxRtt(String type) {
        long maxDelay = 1000;
        switch (type) {
            case "tcp":
                break;
            case "ping":
                maxDelay = 200;
                break;
            case "http":
                break;
        }
        return maxDelay;
    }

    /**
     * Dispatches on the runtime class. A report of none of the three types scores -1 and is
     * skipped by the callers.
     */
    private static int scoreOfRecord(RttReport record) {
        if (record instanceof TcpRttReport)
            return scoreForTcp((TcpRttReport) record);

        else if (record instanceof PingRttReport)
            return scoreForPing((PingRttReport) record);
        else if (record instanceof HttpRttReport)
            return scoreForHttp((HttpRttReport) record);

        return -1;
    }

    /**
     * Picks thresholds by response size, allowing larger bodies more time. A negative size or one
     * above 200 KB gives -1.
     */
    private static int scoreForHttp(HttpRttReport report) {
        if (report == null)
            return -1;
        double size = report.sizeInKB;
        if (size < 0)
            return -1;

        if (size <= 10)
            return scoreForHttpWithLimitedSize(report.rtt, 50, 150, 450, 10000);

        else if (size <= 50)
            return scoreForHttpWithLimitedSize(report.rtt, 80, 400, 800, 10000);

        else if (size <= 100)
            return scoreForHttpWithLimitedSize(report.rtt, 150, 550, 1500, 10000);

        else if (size <= 200)
            return scoreForHttpWithLimitedSize(report.rtt, 300, 800, 5000, 10000);

        return -1;
    }

    /**
     * The score falls from 100 to 90 between threshold1 and threshold2, to 50 by threshold3 and to
     * 5 by threshold4, then stays at 5 beyond that. For example, with the 10–50 KB thresholds and
     * an rtt of 600 ms: max(50, 90 - 40*200/400) = 70.
     */
    private static int scoreForHttpWithLimitedSize(double rtt, long threshold1, long threshold2, long threshold3, long threshold4) {
        if (rtt <= 0)
            return -1;
        double score;

        if (rtt < threshold1) {
            score = 100;
        } else if (rtt < threshold2) {
            score = getScore(100, 10, rtt, threshold1, threshold2);
        } else if (rtt < threshold3) {
            score = getScore(90, 40, rtt, threshold2, threshold3);
        } else {
            if (rtt < threshold4)
                score = getScore(50, 45, rtt, threshold3, threshold4);
            else
                return 5;
        }

        return (int) score;
    }

    /**
     * The weight is inverse to age, with age clamped to at least 10 ms, so fresh or future-stamped
     * reports get at most 100 before the type factor. For example, a tcp report 500 ms old weighs
     * 1000/500 * 1.75 = 3.5; unknown types keep the plain weight.
     */
    private static double getWeightByType(String type, long currentTime, long timeStamp) {
        long age = currentTime - timeStamp;
        age = age >= 10 ? age : 10;
        double weight = 1000 / (double) age;
        switch (type) {
            case "ping":
                return 0.64d * weight;
            case "http":
                return weight;
            case "tcp":
                return 1.75d * weight;
        }
        return weight;
    }

    /**
     * For example, an rtt of 180 ms falls in the 130–240 band and gives 80 - 20*50/110 ≈ 70.9,
     * which is truncated to 70. An rtt of 2000 ms or more scores 0.
     */
    private static int scoreForPing(PingRttReport report) {
        if (report == null)
            return -1;
        double rtt = report.rtt;
        if (rtt <= 0.0001)
            return -1;
        double score;
        if (rtt < 30) {
            score = getScore(100, 10, rtt, 0, 30);
        } else if (rtt < 130) {
            score = getScore(90, 10, rtt, 30, 130);
        } else if (rtt < 240) {
            score = getScore(80, 20, rtt, 130, 240);
        } else if (rtt < 1000) {
            score = getScore(60, 40, rtt, 240, 1000);
        } else if (rtt < 2000) {
            score = getScore(20, 20, rtt, 1000, 2000);
        } else {
            return 0;
        }
        return (int) score;
    }

    /**
     * Linear interpolation from sInitial at start down to sInitial - s at end, never below sInitial - s.
     */
    private static double getScore(int sInitial, int s, double rtt, long start, long end) {
        // Callers pass an rtt below end, so the interpolated value stays above sInitial - s there
        // and the max only takes effect for an rtt past end.
        return Math.max(sInitial - s, sInitial - s * (rtt - start) / (end - start));
    }


    /**
     * Same shape as the ping bands, with breakpoints at 30, 140, 230, 880 and 2000 ms.
     */
    private static int scoreForTcp(TcpRttReport report) {
        if (report == null)
            return -1;
        double rtt = report.rtt;
        if (rtt <= 0.0001)
            return -1;

        double score = 0;
        if (rtt < 30) {
            score = getScore(100, 10, rtt, 0, 30);
        } else if (rtt < 140) {
            score = getScore(90, 10, rtt, 30, 140);
        } else if (rtt < 230) {
            score = getScore(80, 20, rtt, 140, 230);
        } else if (rtt < 880) {
            score = getScore(60, 40, rtt, 230, 880);
        } else if (rtt < 2000) {
            score = getScore(20, 20, rtt, 880, 2000);
        } else {
            return 0;
        }
        return (int) score;
    }

}
