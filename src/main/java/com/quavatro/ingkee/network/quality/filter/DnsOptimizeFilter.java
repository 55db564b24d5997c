package com.quavatro.ingkee.network.quality.filter;

import androidx.annotation.NonNull;

/**
 * Decides per hostname and resolved IP; returning true filters that pair out.
 */
public interface DnsOptimizeFilter {

    /**
     * 是否过滤
     *
     * @param hostname
     * @param ipAddress
     * @return true， 过滤
     */
    boolean filtrate(@NonNull String hostname, @NonNull String ipAddress);
}
