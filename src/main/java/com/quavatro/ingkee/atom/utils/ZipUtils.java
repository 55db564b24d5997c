package com.quavatro.ingkee.atom.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ZIP format helpers.
 */
public class ZipUtils {

    /** ZIP64 end of central directory locator: signature "PK\6\7", 20 bytes long. */
    private static final int ZIP64_EOCD_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;

    private ZipUtils() {
        // private for util class.
    }

    /**
     * A ZIP64 archive puts its end of central directory locator right before the end of central
     * directory record. True when the 20 bytes there start with the locator's signature.
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile zip,
                                                                     long zipEndOfCentralDirectoryPosition) throws IOException {
        long locatorPosition = zipEndOfCentralDirectoryPosition - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorPosition < 0) {
            return false;
        }
        zip.seek(locatorPosition);
        // ZIP fields are little-endian; RandomAccessFile reads big-endian.
        return Integer.reverseBytes(zip.readInt()) == ZIP64_EOCD_LOCATOR_SIGNATURE;
    }
}
