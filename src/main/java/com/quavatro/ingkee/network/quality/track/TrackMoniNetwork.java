/*
 * Payload of one "moni_network" event, whose three fields are all kept as strings.
 */
package com.quavatro.ingkee.network.quality.track;

/**
 * The "moni_network" event: a batch of network logs (net_infos, a json array of
 * {@link NetworkLogModel}) collected between start_time and end_time (ms).
 */
public class TrackMoniNetwork {

    public String start_time;

    public String end_time;

    public String net_infos;
}
