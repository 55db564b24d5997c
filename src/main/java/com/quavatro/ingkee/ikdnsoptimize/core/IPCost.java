/*
 * Immutable pair of an IP literal and its ping cost, the unit IPSelectionAlgorithm compares when
 * ordering IPv4 against IPv6.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import androidx.annotation.NonNull;

/**
 * description: 一个开销(即，耗时)对应的IP
 */
class IPCost {

    /**
     * ping IP的开销
     */
    public final long cost;

    /**
     * IP地址（ipv4或ipv6）
     */
    @NonNull
    public final String ip;

    public IPCost(@NonNull String ip, long cost) {
        this.ip = ip;
        this.cost = cost;
    }

}
