/*
 * Checks EncryptUtils' hex encodings and AtomMd5Utils' digest and hex output against fixed values,
 * including null and empty input.
 */
package com.quavatro.ingkee.atom.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    @Test
    public void encryptsAndDigests() {
        // 6261 is the hex of "ab" with its two bytes swapped, while 2616 is the hex text 6162 read
        // backwards character by character.
        assertEquals("6261", EncryptUtils.encrypt("ab"));
        assertEquals("2616", EncryptUtils.reverseHexString("ab"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AtomMd5Utils.encode("abc".getBytes()));
    }

    @Test
    public void hexKeepsHighBitBytesAndEmptyTextGivesEmpty() {
        // The negative bytes -1 and -128 must print as ff and 80, and 15 keeps its leading zero as
        // 0f.
        assertEquals("ff800f7f", AtomMd5Utils.bytesToHexString(new byte[]{-1, -128, 15, 127}));
        assertEquals("", EncryptUtils.encrypt(null));
        assertEquals("", EncryptUtils.reverseHexString(""));
    }
}
