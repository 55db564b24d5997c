/*
 * Orders at most one IPv4 and one IPv6 candidate, each carrying a ping cost, into the address list
 * returned for OkHttp, deciding which family goes first. When IPv6 is preferred, it leads if its
 * cost is within an absolute or a relative leeway of the IPv4 cost; otherwise the strictly faster
 * one leads. Both leeways are process-wide statics that the setters can change at any time.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.logger.IKLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/*

    关于IPV6的接受上，使用了(1)绝对指标（ipv6比ipv4慢的毫秒数在允许范围内)；(2)相对指标(ipv6比ipv4慢的比率在允许范围内)；
    任一指标满足时，即倾向于IPV6的选择。接受新的IPV6类型的指标，在方法 {@link com.quavatro.ingkee.ikdnsoptimize.core.IPSelectionAlgorithm#setIpv6AcceptableLeeway}

 */

/**
 * description：ipv6与ipv4的选型算法
 */
class IPSelectionAlgorithm {

    private static final String TAG = "IpSelectionAlgorithm";

    /**
     * Absolute and relative leeways read by isIpv6Acceptable; they start at the defaults below and
     * change only through the setters.
     */
    private static long currentIpv6Leeway = IPSelectionAlgorithm.DEFAULT_IPV6_LEEWAY;

    private static double currentIpv6LeewayPercent = IPSelectionAlgorithm.DEFAULT_IPV6_LEEWAY_PERCENT;

    /**
     * ipv6比ipv4慢了(25ms)以内的ipv6是可接受的。
     */
    public static final long DEFAULT_IPV6_LEEWAY = 25;

    /**
     * ipv6比ipv4慢了20%以内的ipv6是可接受的
     */
    public static final double DEFAULT_IPV6_LEEWAY_PERCENT = 0.20d;

    public IPSelectionAlgorithm() {
    }

    /**
     * 加入IP至集合中
     */
    private static void addIp(String ip, List<InetAddress> inetAddressList) {

        // Empty strings are skipped, so the result can hold fewer addresses than there are
        // candidates.
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        try {
            // For a literal IP, getByName parses it without a DNS query; a string it cannot
            // resolve is logged and dropped rather than thrown.
            InetAddress inetAddress = InetAddress.getByName(ip);
            if (null != inetAddress) {
                inetAddressList.add(inetAddress);
            }
        } catch (UnknownHostException e) {
            IKLog.e(TAG, ip + " convert to InetAddress UnknownHostException");
        } catch (SecurityException e) {
            IKLog.e(TAG, ip + " convert to InetAddress SecurityException");
        }
    }

    /**
     * 返回按优先级排序的IP列表。
     *
     * @return
     */
    @NonNull
    public static List<InetAddress> getSelectedIp(@Nullable IPCost ipv4, @Nullable IPCost ipv6, boolean isIpv6FirstPreferred) {
        List<InetAddress> addressList = new ArrayList<>();

        // Missing sides are handled first: if both are missing the list is empty, and if one is
        // missing the list has a single entry.
        if (null == ipv4 && null == ipv6) {
            return addressList;
        }

        if (null == ipv4) {
            addIp(ipv6.ip, addressList);
            return addressList;
        }

        if (null == ipv6) {
            addIp(ipv4.ip, addressList);
            return addressList;
        }

        // Worked costs with the defaults: IPv4 100 and IPv6 118 gives 118 <= 125, so IPv6 leads.
        // IPv4 200 and IPv6 235 fails 235 <= 225 but passes 235 <= 240. IPv4 50 and IPv6 80 fails
        // both 75 and 60, so IPv4 leads.
        if (isIpv6FirstPreferred) {
            if (isIpv6Acceptable(ipv6.cost, ipv4.cost)) {
                addIp(ipv6.ip, addressList);
                addIp(ipv4.ip, addressList);
            } else {
                addIp(ipv4.ip, addressList);
                addIp(ipv6.ip, addressList);
            }
        } else {
            // Without the IPv6 preference the comparison is strict, so equal costs put IPv4 first.
            if (isIpv6Faster(ipv6.cost, ipv4.cost)) {
                addIp(ipv6.ip, addressList);
                addIp(ipv4.ip, addressList);
            } else {
                addIp(ipv4.ip, addressList);
                addIp(ipv6.ip, addressList);
            }
        }

        return addressList;
    }

    /**
     * 是否允许ipv6的选择(绝对值/相对次数算法)
     *
     * @param ipv6
     * @param ipv4
     * @return
     */
    private static boolean isIpv6Acceptable(long ipv6, long ipv4) {
        return ipv6 <= (ipv4 + currentIpv6Leeway) || ipv6 <= (ipv4 * (1 + currentIpv6LeewayPercent));
    }

    /**
     * 接受新的IPV6差距值
     *
     * @param ipv6Leeway
     */
    public static void setIpv6AcceptableLeeway(long ipv6Leeway) {
        if (currentIpv6Leeway != ipv6Leeway) {
            currentIpv6Leeway = ipv6Leeway;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeeway = %s ms", currentIpv6Leeway));
        }
    }

    /**
     * 接受新的IPV6差距比率值（%）
     *
     * @param ipv6LeewayPercent
     */
    public static void setIpv6AcceptableLeewayPercent(double ipv6LeewayPercent) {
        if (currentIpv6LeewayPercent != ipv6LeewayPercent) {
            currentIpv6LeewayPercent = ipv6LeewayPercent;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeewayPercent = %s", currentIpv6LeewayPercent));
        }
    }

    /**
     * ipv6是否比ipv4快
     *
     * @return
     */
    private static boolean isIpv6Faster(long ipv6, long ipv4) {
        return ipv6 < ipv4;
    }

}
