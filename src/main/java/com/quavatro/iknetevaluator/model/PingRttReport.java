/*
 * A round-trip measurement tagged with the type "ping"; it adds nothing else.
 */
package com.quavatro.iknetevaluator.model;

public class PingRttReport extends RttReport {

    public PingRttReport(double rtt) {
        super("ping", rtt);
    }
}
