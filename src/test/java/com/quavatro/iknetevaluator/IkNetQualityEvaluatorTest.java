/*
 * Tests ScoreUtils' network-quality scoring with hand-built RTT reports. Each case passes ping,
 * TCP or HTTP reports to evaluateNetQuality, with the current time as "now". It then checks the
 * delay score, the stability score and the quality string. A report is aged by subtracting
 * milliseconds from its public time field, so each case depends on the 5 s and 15 s windows its
 * comments name. The disconnect case changes the active network in the ConnectivityManager reached
 * through the evaluator singleton's context, and restores it in finally because that state
 * outlives the test.
 */
package com.quavatro.iknetevaluator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.iknetevaluator.utils.ScoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class IkNetQualityEvaluatorTest {

    /**
     * Wraps the varargs in a new LinkedList, so every evaluation gets its own list rather than a
     * view of the caller's array.
     */
    private static LinkedList<RttReport> reports(RttReport... reports) {
        return new LinkedList<>(Arrays.asList(reports));
    }

    private static NetQualityReport evaluate(RttReport... reports) {
        // Uses the wall clock as "now". A freshly built report counts as current, and only the
        // reports a test shifts back by hand count as aged.
        return ScoreUtils.evaluateNetQuality(System.currentTimeMillis(), reports(reports));
    }

    @Test
    public void delayScoresGoodAndBad() {
        // ping 10 ms: 100 - 10 * 10 / 30 = 96.67 -> 96; three good evaluations, no change -> 100
        NetQualityReport good = evaluate(new PingRttReport(10), new PingRttReport(10), new PingRttReport(10));
        assertEquals(96, good.delayScore);
        assertEquals(100, good.stabilityScore);
        assertEquals("good", good.getNetQualityString());

        // tcp 1500 ms: 20 - 20 * 620 / 1120 = 8.9 -> 8, below 50 -> bad
        NetQualityReport bad = evaluate(new TcpRttReport(1500), new TcpRttReport(1500));
        assertEquals(8, bad.delayScore);
        assertEquals("bad", bad.getNetQualityString());
    }

    @Test
    public void stabilityNeedsAgreeingEvaluations() {
        // two agreeing evaluations give 90
        assertEquals(90, evaluate(new PingRttReport(10), new PingRttReport(20)).stabilityScore);

        // ping 10 good, ping 300 bad (over 200): two differing ones leave stability unknown, so the
        // good delay (76) alone does not make the quality good
        NetQualityReport changing = evaluate(new PingRttReport(10), new PingRttReport(300));
        assertEquals(-1, changing.stabilityScore);
        assertEquals(1, changing.delayEvaluation);
        assertEquals("unknown", changing.getNetQualityString());

        // a report older than 5 s counts for stability only, older than 15 s not at all
        PingRttReport old = new PingRttReport(10);
        // 6000 ms back puts this report past the 5 s delay window but inside the 15 s stability
        // window. tooOld's 16000 ms puts it outside both.
        old.time -= 6000;
        PingRttReport tooOld = new PingRttReport(10);
        tooOld.time -= 16000;
        // Only old and the fresh report feed stability, which gives the two-agreeing 90. The delay
        // of 96 comes from the fresh 10 ms ping alone, the same trace as in the first test.
        NetQualityReport aged = evaluate(tooOld, old, new PingRttReport(10));
        assertEquals(90, aged.stabilityScore);
        assertEquals(96, aged.delayScore);
    }

    @Test
    public void recentChangesWeighMoreThanOldOnes() {
        // good and bad alternating in the last 5 s: every change weighs 1, so stability falls to 0
        NetQualityReport flapping = evaluate(new PingRttReport(10), new PingRttReport(300),
                new PingRttReport(10), new PingRttReport(300));
        // Four alternating reports make three changes, each weighing 1. That takes stability to 0,
        // and the stability evaluation reads 2.
        assertEquals(0, flapping.stabilityScore);
        assertEquals(2, flapping.stabilityEvaluation);

        // the same changes 10 to 15 s ago weigh 0.36 each
        PingRttReport[] old = {new PingRttReport(10), new PingRttReport(300), new PingRttReport(10), new PingRttReport(300)};
        for (PingRttReport report : old) {
            // Shifting all four back 11000 ms puts them in the 10 to 15 s band. The same three
            // changes now cost only enough to leave 64.
            report.time -= 11000;
        }
        assertEquals(64, evaluate(old).stabilityScore);
    }

    @Test
    public void localCongestionFromHttpWaitTime() {
        HttpRttReport recent = new HttpRttReport(100, 5, 80);
        HttpRttReport old = new HttpRttReport(100, 5, 0);
        // Six seconds back is past the 5 s window, so this report's wait of 0 plays no part in the
        // result.
        old.time -= 6000;
        // wait 80 ms: 90 - 10 * 40 / 80 = 85; the report older than 5 s is not read
        assertEquals(85, ScoreUtils.calculateLocalCongestionScore(System.currentTimeMillis(),
                new LinkedList<>(Arrays.asList(old, recent))));
        // The only recent report carries a wait of -1, so there is no wait to score and the result
        // is -1.
        assertEquals(-1, ScoreUtils.calculateLocalCongestionScore(System.currentTimeMillis(),
                new LinkedList<>(Arrays.asList(old, new HttpRttReport(100, 5, -1)))));
    }

    @Test
    public void disconnectedWithoutNetworkAndRecentRtt() {
        // Takes the ConnectivityManager from the evaluator's own context, so the change below
        // reaches the manager the evaluator reads.
        Context context = IkNetQualityEvaluator.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the finally block can put the original network back for the other tests.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // With no active network, an rtt of 0 does not count as plausible, so the answer is
            // disconnected.
            assertEquals("disconnected", evaluate(new PingRttReport(0)).getNetQualityString());
            // a plausible rtt in the last 15 s outweighs the system's answer
            assertEquals("good", evaluate(new PingRttReport(10), new PingRttReport(10)).getNetQualityString());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(active);
        }
        // With the network restored, the same zero-rtt report gives unknown instead of
        // disconnected.
        assertEquals("unknown", evaluate(new PingRttReport(0)).getNetQualityString());
    }
}
