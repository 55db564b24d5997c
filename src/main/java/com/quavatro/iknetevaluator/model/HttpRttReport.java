/*
 * Adds an http call's response size, queueing wait and status code to the base record, with the
 * type fixed to "http".
 */
package com.quavatro.iknetevaluator.model;

/**
 * An http call: rtt is the time to the first response byte, sizeInKB the response size and
 * waitTime the time the call waited before its request went out (queueing, ms).
 */
public class HttpRttReport extends RttReport {

    public double sizeInKB;

    public double waitTime;

    /**
     * The constructor does not set it, so it is 0 until a caller assigns it.
     */
    public int statusCode;

    public HttpRttReport(double rtt, double sizeInKB, double waitTime) {
        super("http", rtt);
        this.sizeInKB = sizeInKB;
        this.waitTime = waitTime;
    }
}
