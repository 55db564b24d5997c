/*
 * Turns a byte array into lowercase hex text, two digits per byte in array order; an empty array
 * gives an empty string.
 */
package support.util;

public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * Two lowercase hex digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign extension: byte 0xA5 (-91) gives (-91 >> 4) &
            // 0x0F = 10, so 'a', then -91 & 0x0F = 5, so '5'.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
