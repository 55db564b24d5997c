/*
 * Resolves hostnames for OkHttp. When the server allows it and DNS detection is enabled, it
 * prefers the ping-measured IPv4 and IPv6 records from AppPingHelper; otherwise it uses system
 * DNS. Record-based answers are ordered by IPSelectionAlgorithm. The system-DNS fallback inside
 * the enabled branch reorders addresses by family when IPv6 is preferred.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.logger.IKLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

/**
 * 自定义Dns
 */
public class InKeDns implements Dns {

    private static final String TAG = "InKeDns";

    /**
     * Static, so the preference is shared by every InKeDns instance; it defaults to IPv6 first.
     */
    private static boolean isIpv6First = true;

    /**
     * 设置是否优先使用ipv6
     *
     * @param ipv6First
     */
    public static void setIpv6First(boolean ipv6First) {
        if (isIpv6First != ipv6First) {
            isIpv6First = ipv6First;
            IKLog.i(TAG, "setIpv6First = " + ipv6First);
        }
    }

    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname)) {
            return Dns.SYSTEM.lookup(hostname);
        }

        DnsConfigHelper dnsConfig = DnsConfigHelper.getInstance();
        AppPingHelper pingTask = AppPingHelper.getInstance();

        // 服务端控制 且 开启DNS探测
        if (dnsConfig.enableFromServer() && dnsConfig.isEnableDNS()) {
            Map<String, IPCost> ipv4Records = pingTask.getHostIpv4Records(); // 此时，一个hostname只能选择一个ip
            Map<String, IPCost> ipv6Records = pingTask.getHostIpv6Records(); // 此时，一个hostname只能选择一个ip

            // ipv6在线择优（支持 IPV6优先/IPV4优先）
            List<InetAddress> result = IPSelectionAlgorithm.getSelectedIp(ipv4Records.get(hostname), ipv6Records.get(hostname), isIpv6First);
            // An empty list means neither record exists for this host, or none of its IPs could be
            // converted.
            if (!result.isEmpty()) {
                IKLog.v(TAG, hostname + " --> Dns解析结果: " + result);
                return result;
            }
            // 没有ping数据时，降级使用系统的dns
            List<InetAddress> systemDnsInfo = Dns.SYSTEM.lookup(hostname);
            List<InetAddress> inetAddresses;
            if (null != systemDnsInfo && !systemDnsInfo.isEmpty()) {
                // Copied into a new list so it can be sorted without touching the list the system
                // lookup returned.
                inetAddresses = new ArrayList<>(systemDnsInfo);
            } else {
                inetAddresses = new ArrayList<>();
            }

            if (isIpv6First && !inetAddresses.isEmpty()) {
                // ipv6地址排在前面
                Collections.sort(inetAddresses, (inetAddress1, inetAddress2) -> {
                    boolean first = inetAddress1 instanceof Inet6Address;
                    boolean second = inetAddress2 instanceof Inet6Address;
                    return Boolean.compare(second, first);
                });
            }

            if (!inetAddresses.isEmpty()) {
                IKLog.v(TAG, hostname + " --> Dns解析结果: " + inetAddresses);
            } else {
                IKLog.e(TAG, String.format("Can't found any ip of host[%s] from system dns!!", hostname));
            }
            // An empty list is returned here, instead of an exception, when the system lookup
            // gives nothing.
            return inetAddresses;
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
