/*
 * Derives a request id as the MD5 hex of four request values. A null value counts as empty, so it
 * never adds the text "null" to the digest input.
 */
package com.quavatro.ingkee.network.quality.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.base.utils.digest.DigestUtils;

import java.nio.charset.StandardCharsets;

public class XidUtils {

    private XidUtils() {
    }

    /**
     * Id of one request: the md5 (hex) of path, uid, the request's own xid and its send time,
     * joined by "_" with null taken as "". The same four values always give the same id.
     */
    @NonNull
    public static String genXid(@Nullable String path, @Nullable String uid, @Nullable String xid, @Nullable String time) {
        // For example path "/a", uid null, xid "x" and time "1" give the text "/a__x_1", and the
        // empty uid leaves a double underscore.
        String text = nonNull(path) + "_" + nonNull(uid) + "_" + nonNull(xid) + "_" + nonNull(time);
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String nonNull(@Nullable String s) {
        return s == null ? "" : s;
    }
}
