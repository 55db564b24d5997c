/*
 * Checks whether text is written as an IPv4 or IPv6 address, looking at characters only. The IPv6
 * check strips a zone and splits at the single allowed "::". It counts groups on both sides, with
 * an embedded IPv4 tail counting as two, and then compares the count with eight.
 */
package com.quavatro.ingkee.ikdnsoptimize.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * IP字面量校验: 只看文本格式, 不做任何解析或网络查询.
 */
public class IPAddressUtils {

    private IPAddressUtils() {
    }

    /**
     * Dotted-quad form: four decimal parts of 1 to 3 digits, each 0..255, e.g. "192.0.2.1".
     */
    public static boolean isIPv4LiteralAddress(@Nullable String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty parts. "1.2.3." splits into four parts with an empty
        // last one, which the length check rejects.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() < 1 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                // The digit scan keeps signs and spaces from reaching parseInt, and three digits
                // cannot overflow. Leading zeros pass, so "010" is accepted as 10.
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * RFC 4291 text form: eight groups of 1 to 4 hex digits, one "::" standing for one or more zero
     * groups, the last two groups optionally written as an IPv4 address, and an optional "%zone".
     */
    public static boolean isIPv6LiteralAddress(@Nullable String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        int zone = ip.indexOf('%');
        if (zone >= 0) {
            // "fe80::1%" with an empty zone is rejected; a non-empty zone is not checked further.
            if (zone == ip.length() - 1) {
                return false;
            }
            ip = ip.substring(0, zone);
        }
        int doubleColon = ip.indexOf("::");
        // Searching again from doubleColon + 1 also catches overlaps: in ":::" the first "::" is
        // at 0 and another starts at 1, so the text is rejected.
        if (doubleColon >= 0 && ip.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        String head = doubleColon >= 0 ? ip.substring(0, doubleColon) : ip;
        String tail = doubleColon >= 0 ? ip.substring(doubleColon + 2) : "";
        // For "1::" the head is "1" and the tail is empty, giving one group. A stray colon leaves
        // an empty group, which isHexGroup rejects.
        String[] headGroups = head.isEmpty() ? new String[0] : head.split(":", -1);
        String[] tailGroups = tail.isEmpty() ? new String[0] : tail.split(":", -1);

        int groups = 0;
        String[][] sides = {headGroups, tailGroups};
        for (int s = 0; s < sides.length; s++) {
            String[] side = sides[s];
            for (int i = 0; i < side.length; i++) {
                String group = side[i];
                // Only the very last group may be an IPv4 address, never one before "::".
                boolean last = (doubleColon < 0 || s == 1) && i == side.length - 1;
                if (last && group.indexOf('.') >= 0) {
                    if (!isIPv4LiteralAddress(group)) {
                        return false;
                    }
                    // An embedded IPv4 address fills 32 bits, the space of two hex groups.
                    groups += 2;
                } else if (isHexGroup(group)) {
                    groups += 1;
                } else {
                    return false;
                }
            }
        }
        // "::" stands for at least one zero group, so at most seven may be written. "::1" counts 1
        // and passes; "1:2:3:4:5:6:7:8" counts 8 with no "::" and passes; "1:2:3:4:5:6:7::8"
        // counts 8 with "::" and fails.
        return doubleColon >= 0 ? groups <= 7 : groups == 8;
    }

    private static boolean isHexGroup(String group) {
        if (group.length() < 1 || group.length() > 4) {
            return false;
        }
        for (int i = 0; i < group.length(); i++) {
            // Upper- and lower-case hex letters both pass.
            if (Character.digit(group.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
