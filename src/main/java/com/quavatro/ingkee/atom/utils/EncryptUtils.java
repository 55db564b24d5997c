/*
 * Applies two reversible transforms built from string reversal and byte-to-hex conversion, in
 * opposite orders. For "ab", encrypt gives "6261" and reverseHexString gives "2616".
 */
package com.quavatro.ingkee.atom.utils;

import android.text.TextUtils;

/**
 * app加密工具
 */

public class EncryptUtils {

    private static String reverse(String text) {
        // Null or empty input becomes "", so both public methods return "" for it.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        StringBuilder sb = new StringBuilder(text);
        return sb.reverse().toString();
    }

    private static String toHexString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // getBytes uses the platform default charset, so for non-ASCII text the hex output depends
        // on that charset.
        return AtomMd5Utils.bytesToHexString(text.getBytes());
    }

    public static String encrypt(String text) {
        return toHexString(reverse(text));
    }

    public static String reverseHexString(String text) {
        return reverse(toHexString(text));
    }
}
