/*
 * Carries an overall quality code plus delay and stability scores, and turns the code into a word.
 */
package com.quavatro.iknetevaluator.model;

import androidx.annotation.NonNull;

/**
 * Result of an evaluation. Scores run 0..100, -1 when there was no data; evaluations are 1 good,
 * 2 bad, 3 unknown.
 */
public class NetQualityReport {

    /**
     * 1 good, 2 bad, 3 unknown, 4 unstable, 5 disconnected
     */
    public int netQuality;

    public int delayScore = -1;

    public int stabilityScore = -1;

    public int delayEvaluation = 3;

    public int stabilityEvaluation = 3;

    /**
     * Only the overall code is set here; the scores and evaluations keep their no-data defaults
     * until someone assigns them.
     */
    public NetQualityReport(int netQuality) {
        this.netQuality = netQuality;
    }

    @NonNull
    public String getNetQualityString() {
        switch (netQuality) {
            case 1:
                return "good";
            case 2:
                return "bad";
            case 4:
                return "unstable";
            case 5:
                return "disconnected";
            // Code 3, and any code not listed such as 0, gives "unknown".
            default:
                return "unknown";
        }
    }
}
