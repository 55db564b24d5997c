/*
 * The base record for one round trip: a type tag, a time and an rtt, with the delay evaluation
 * starting as not yet rated.
 */
package com.quavatro.iknetevaluator.model;

import androidx.annotation.NonNull;

/**
 * One round-trip measurement, stamped with the wall-clock time it was made.
 */
public class RttReport {

    /**
     * When the measurement was made, ms since the epoch.
     */
    public long time;

    /**
     * "http", "ping" or "tcp".
     */
    @NonNull
    public String type;

    /**
     * Round-trip time in ms; 0 or less means no valid measurement.
     */
    public double rtt;

    /**
     * 1 good, 2 bad, 3 not evaluated yet / invalid.
     */
    public int delayEvaluation = 3;

    public RttReport(@NonNull String type, double rtt) {
        // The time is stamped at construction, not on submission, so a report held back before
        // updateRttReport is pruned by when it was made.
        this.time = System.currentTimeMillis();
        this.type = type;
        this.rtt = rtt;
    }
}
