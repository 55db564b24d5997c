package com.quavatro.ingkee.ikdnsoptimize.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.ikdnsoptimize.utils.IPAddressUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对服务端下发的各域名IP测速(ping), 每个域名每种IP类型选出耗时最小的一个。
 */
public class AppPingHelper {

    private static final String TAG = "AppPingHelper";

    private static final AppPingHelper sInstance = new AppPingHelper();

    /**
     * hostname -> reachable IPs of one family, fastest first. The head of each list is the
     * selected record.
     */
    private final Map<String, List<IPCost>> mIpv4Costs = new ConcurrentHashMap<>();
    private final Map<String, List<IPCost>> mIpv6Costs = new ConcurrentHashMap<>();

    private final Map<String, IPCost> mIpv4Records = new ConcurrentHashMap<>();
    private final Map<String, IPCost> mIpv6Records = new ConcurrentHashMap<>();

    private AppPingHelper() {
    }

    public static AppPingHelper getInstance() {
        return sInstance;
    }

    @NonNull
    public Map<String, IPCost> getHostIpv4Records() {
        return mIpv4Records;
    }

    @NonNull
    public Map<String, IPCost> getHostIpv6Records() {
        return mIpv6Records;
    }

    /**
     * Pings every IP of every host (one at a time, on the caller's thread) and replaces all records
     * with the result. IPs that do not answer, or are no IP literal, get no record.
     */
    synchronized void pingHosts(@NonNull Map<String, List<String>> hostIps) {
        mIpv4Costs.clear();
        mIpv6Costs.clear();
        for (Map.Entry<String, List<String>> entry : hostIps.entrySet()) {
            List<IPCost> ipv4 = new ArrayList<>();
            List<IPCost> ipv6 = new ArrayList<>();
            for (String ip : entry.getValue()) {
                int cost = Ping.ping(ip);
                if (cost == Ping.ERROR) {
                    continue;
                }
                String literal = canonical(ip);
                (IPAddressUtils.isIPv4LiteralAddress(literal) ? ipv4 : ipv6).add(new IPCost(literal, cost));
            }
            putCosts(mIpv4Costs, entry.getKey(), ipv4);
            putCosts(mIpv6Costs, entry.getKey(), ipv6);
        }
        select(mIpv4Costs, mIpv4Records);
        select(mIpv6Costs, mIpv6Records);
        IKLog.i(TAG, "ping done, ipv4 records: " + mIpv4Records.size() + ", ipv6 records: " + mIpv6Records.size());
    }

    /**
     * One text form for an IP literal (that of {@link InetAddress#getHostAddress()}, e.g.
     * "0:0:0:0:0:0:0:1" for "::1"), so records and connection addresses compare equal. Anything
     * else is returned as given.
     */
    private static String canonical(String ip) {
        if (!IPAddressUtils.isIPv4LiteralAddress(ip) && !IPAddressUtils.isIPv6LiteralAddress(ip)) {
            return ip;
        }
        try {
            return InetAddress.getByName(ip).getHostAddress();
        } catch (UnknownHostException e) {
            return ip;
        }
    }

    private static void putCosts(Map<String, List<IPCost>> costs, String host, List<IPCost> list) {
        if (!list.isEmpty()) {
            Collections.sort(list, (a, b) -> Long.compare(a.cost, b.cost));
            costs.put(host, list);
        }
    }

    private static void select(Map<String, List<IPCost>> costs, Map<String, IPCost> records) {
        records.keySet().retainAll(costs.keySet());
        for (Map.Entry<String, List<IPCost>> entry : costs.entrySet()) {
            records.put(entry.getKey(), entry.getValue().get(0));
        }
    }

    /**
     * True when ip is the address currently selected for host (either family).
     */
    public boolean isSelectedHostIp(@Nullable String host, @Nullable String ip) {
        if (host == null || ip == null) {
            return false;
        }
        ip = canonical(ip);
        IPCost ipv4 = mIpv4Records.get(host);
        IPCost ipv6 = mIpv6Records.get(host);
        return (ipv4 != null && ip.equals(ipv4.ip)) || (ipv6 != null && ip.equals(ipv6.ip));
    }

    /**
     * Drops ip from the host's measured IPs; the next fastest of the same family becomes the
     * record, or the host has none of that family left.
     */
    public synchronized void removeHostIp(@Nullable String host, @Nullable String ip) {
        if (host == null || ip == null) {
            return;
        }
        ip = canonical(ip);
        boolean ipv4 = IPAddressUtils.isIPv4LiteralAddress(ip);
        Map<String, List<IPCost>> costs = ipv4 ? mIpv4Costs : mIpv6Costs;
        Map<String, IPCost> records = ipv4 ? mIpv4Records : mIpv6Records;
        List<IPCost> list = costs.get(host);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (ip.equals(list.get(i).ip)) {
                list.remove(i);
                break;
            }
        }
        if (list.isEmpty()) {
            costs.remove(host);
            records.remove(host);
        } else {
            records.put(host, list.get(0));
        }
        IKLog.i(TAG, String.format("removed %s of %s, now %s", ip, host, records.get(host) == null ? "none" : records.get(host).ip));
    }
}
