/*
 * Data holder for one request's timing, connection, response and quality figures, turned into JSON
 * by toString. Every field is a String, so numbers and flags are stored already formatted.
 * HttpEventListener sets the fields it learns during the call, and all of them except conReused
 * start unset.
 */
package com.quavatro.ingkee.network.quality.track;

import com.quavatro.ingkee.json.Jsons;

/**
 * One request's network log, filled in by HttpEventListener. Times are in ms; unset values stay
 * null and are left out of the json.
 */
public class NetworkLogModel {

    // request
    public String fetchStart;
    public String reqHost;
    public String reqPath;
    public String reqScheme;
    public String reqMethod;
    public String reqStart;
    public String reqTime;
    public String reqProxy;
    public String sysProxy;

    // phases
    public String task;
    public String dns;
    public String dnsOptimize;
    public String connect;
    public String secureConnect;
    public String block;
    public String reqCost;
    public String resCost;
    public String req;
    public String cost;
    public String ucost;
    public String total;

    // connection: "0" once a new connection was opened, so "1" when the call reused one
    public String conReused = "1";
    public String ip;
    public String netProtocolName;
    public String tlsProtocolVersion;
    public String peerCertIssuer;
    public String peerCertSubject;

    // response
    public String respCode;
    public String respSize;
    public String respTime;
    public String totalBytesSent;
    public String totalBytesReceived;
    public String exid;

    // quality scores at the end of the call
    public String netStatus;
    public String delayScore;
    public String stabilityScore;
    public String waitScore;

    @Override
    public String toString() {
        return Jsons.toJson(this);
    }
}
