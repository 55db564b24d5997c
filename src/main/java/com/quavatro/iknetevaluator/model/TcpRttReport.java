/*
 * A round-trip measurement tagged with the type "tcp"; it adds nothing else.
 */
package com.quavatro.iknetevaluator.model;

public class TcpRttReport extends RttReport {

    public TcpRttReport(double rtt) {
        super("tcp", rtt);
    }
}
