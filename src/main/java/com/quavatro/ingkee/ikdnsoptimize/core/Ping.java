package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.ikdnsoptimize.utils.IPAddressUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * ping测速, 由命令ping开头
 */
public class Ping {

    public static final int ERROR = -1;

    private static final String TAG = "Ping";

    private static final String TAG_BYTES_FROM = "bytes from ";

    /**
     * 执行shell命令 比如 ping -c1 -W1 203.0.113.77
     * 返回值 是否ping成功  以及 ping的时长
     *
     * @param commandStr
     * @return ping时长 (-1,无有效数据； 否则为命令耗时毫秒数)
     */
    private static int cmd(String commandStr) throws Exception {
        Process process;
        BufferedReader successReader;
        StringBuilder content;
        Runtime runtime = java.lang.Runtime.getRuntime();
        commandStr = commandStr.trim();
        long startMs = System.currentTimeMillis();
        process = runtime.exec(commandStr);
        // Timing wraps exec and waitFor, so the result includes process start-up, not just the
        // round trip.
        process.waitFor();
        long endMs = System.currentTimeMillis();
        content = new StringBuilder();
        InputStream inputStream = process.getInputStream();
        successReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String lineStr;
        // Output is read only after the process exits, and lines are joined without separators.
        // The reader and the process's other pipes are closed even when a read fails.
        try {
            while ((lineStr = successReader.readLine()) != null) {
                content.append(lineStr);
            }
        } finally {
            successReader.close();
            process.destroy();
        }


        // Lower-casing lets the marker match whatever case ping prints.
        String resultStr = content.toString().toLowerCase(Locale.ROOT);
        resultStr = resultStr.trim();
        boolean resultFlag = isValidResult(resultStr);

        if (resultFlag) {
            return (int) (endMs - startMs);
        } else {
            return ERROR;
        }
    }

    /**
     * 判定是否含有 TAG_BYTES_FROM="bytes from "
     *
     * @param resultStr
     * @return
     */
    private static boolean isValidResult(String resultStr) {
        // A match at index 0 is rejected, so the marker must follow other output.
        return !TextUtils.isEmpty(resultStr) && resultStr.indexOf(TAG_BYTES_FROM) > 0;
    }

    /**
     * 支持ipv4 ipv6的ping工具
     *
     * @param ip ipv4/ipv6的ip地址
     * @return the cost of pinging the ip unit:ms
     */
    public static int ping(@NonNull String ip) {
        // Only IPv4 or IPv6 literals reach a command string. Anything else returns ERROR without
        // running ping.
        boolean ipv4 = IPAddressUtils.isIPv4LiteralAddress(ip);
        if (ipv4) {
            return ping4(ip);
        }
        boolean ipv6 = IPAddressUtils.isIPv6LiteralAddress(ip);
        if (ipv6) {
            return ping6(ip);
        }
        IKLog.w(TAG, "found a invalid ip: " + ip);
        return ERROR;
    }


    /**
     * ping ipv4 测速
     *
     * @return the cost of pinging the ip unit:ms
     */
    private static int ping4(@NonNull String ip) {
        try {
            // Sends one packet (-c1) with a one-byte payload (-s1) and waits at most one second
            // (-W1) for a reply.
            return cmd("ping -c1 -s1 -W1 " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR;
    }

    /**
     * ping ipv6 测速
     *
     * @return
     */
    private static int ping6(@NonNull String ip) {
        try {
            return cmd("ping6 -c1 -s1 -W1 " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR;
    }


}
