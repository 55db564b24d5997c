/*
 * Static helper that turns any byte array into its lower-case hex MD5 digest, and turns a missing
 * MD5 provider into an unchecked error.
 */
package com.quavatro.ingkee.tracker.model;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TrackerMd5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private TrackerMd5Utils() {
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    @NonNull
    public static String encode(@NonNull byte[] bytes) {
        try {
            // MD5 always yields 16 bytes, so the result is always 32 characters for any input
            // length, an empty array included.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking after the shift drops the sign extension: a byte of -1 (0xff) gives (-1
                // >> 4) & 0xf = 15 for the high digit.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so callers are not made to catch a
            // checked exception that should not occur.
            throw new IllegalStateException(e);
        }
    }
}
