/*
 * Computes MD5 digests of a byte array or an input stream and renders them as lower-case hex, 32
 * characters for the 16-byte digest.
 */
package com.quavatro.ingkee.base.utils.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class DigestUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestUtils() {
    }

    public static String md5Hex(byte[] data) {
        MessageDigest digest = md5();
        return hex(digest.digest(data));
    }

    public static String md5Hex(InputStream data) throws IOException {
        MessageDigest digest = md5();
        // The stream is read to its end in 8 KiB chunks and left open; closing it stays with the
        // caller.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = data.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return hex(digest.digest());
    }

    /**
     * Each call gets its own MessageDigest, as an instance holds running state.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Byte 0xA3 is -93 in Java. The shift sign-extends it, so & 0x0f is needed to get 0xa,
            // giving 'a'. The low nibble gives '3', so the result is "a3".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
