/*
 * Reports which JVM proxy system properties are configured, as a ';'-joined list in ftp, http,
 * https, socket order, e.g. "http;https", or an empty string when none is set.
 */
package com.quavatro.ingkee.network.quality.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.LinkedList;

/**
 * 系统代理工具类
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SysProxyInspectUtils {

    private SysProxyInspectUtils() {
    }

    /**
     * 开启的代理类型：ftp;http;https;socket
     *
     * @return
     */
    @NonNull
    public static String getProxyStatusDescription() {
        LinkedList<String> proxies = new LinkedList<String>();
        if (hasFtpProxy()) {
            proxies.add("ftp");
        }
        if (hasHttpProxy()) {
            proxies.add("http");
        }
        if (hasHttpsProxy()) {
            proxies.add("https");
        }
        if (hasSocksProxy()) {
            proxies.add("socket");
        }

        // An empty string is the explicit "no proxy" result.
        if (proxies.isEmpty()) {
            return "";
        }

        return TextUtils.join(";", proxies);
    }

    public static boolean hasFtpProxy() {
        return hasSystemProxy("ftp.proxyHost", "ftp.proxyPort");
    }

    public static boolean hasHttpProxy() {
        return hasSystemProxy("http.proxyHost", "http.proxyPort");
    }

    public static boolean hasHttpsProxy() {
        return hasSystemProxy("https.proxyHost", "https.proxyPort");
    }

    public static boolean hasSocksProxy() {
        return hasSystemProxy("socksProxyHost", "socksProxyPort");
    }

    private static boolean hasSystemProxy(@NonNull String hostKey, @NonNull String portKey) {
        // Checked outside the try, so empty keys throw instead of reading as "no proxy".
        if (TextUtils.isEmpty(hostKey) || TextUtils.isEmpty(portKey)) {
            throw new IllegalArgumentException("参数不允许出现空值");
        }

        try {
            String proxyHost = System.getProperty(hostKey);
            String proxyPort = System.getProperty(portKey);
            // A missing port becomes -1 and counts as unset, while a non-numeric port throws
            // NumberFormatException, which is caught below as false. E.g. a set host with port
            // "8080" gives true, and a set host with no port gives false.
            int port = Integer.parseInt((proxyPort == null ? "-1" : proxyPort));
            return !(TextUtils.isEmpty(proxyHost)) && (port != -1);
        } catch (Exception e) {
        }
        return false;
    }
}
