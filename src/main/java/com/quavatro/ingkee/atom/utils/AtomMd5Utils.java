/*
 * Computes MD5 digests and renders byte arrays as lowercase hexadecimal, two characters per byte
 * in input order.
 */
package com.quavatro.ingkee.atom.utils;

import java.security.MessageDigest;

/**
 * md5 utils
 */

public class AtomMd5Utils {

    private static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each byte becomes its high nibble then its low nibble; for byte 0xAB (int -85), the first
     * lookup uses 0xA and the second 0xB, giving "ab".
     */
    public static String bytesToHexString(byte[] bytes) {

        char[] resultChar = new char[bytes.length * 2];
        int idx = 0;
        for (byte b : bytes) {
            int val = b;
            // The byte sign-extends to an int, so the mask after the unsigned shift is what keeps
            // the index within 0 to 15.
            resultChar[idx++] = hexDigits[val >>> 4 & 0xf];
            resultChar[idx++] = hexDigits[val & 0xf];
        }
        return new String(resultChar);
    }

    /**
     * Returns null if the digest cannot be obtained, so callers must check for it.
     */
    public static String encode(byte[] bytes) {
        String result = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            result = bytesToHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
