/*
 * Reads an APK file from its end. getEocd finds the EOCD record, getCentralDirOffset takes and
 * checks the central directory offset from it, and findApkSigningBlock reads the signing block
 * that ends at that offset, so callers chain them in that order. The buffer helpers slice byte
 * ranges without copying and put the source's position and limit back. Structural failures surface
 * as SignatureNotFoundException, while read errors stay IOException.
 */
package com.quavatro.ingkee.atom.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Locates the APK Signing Block of an APK file.
 * <p>
 * ZIP end of central directory (EOCD) record: signature 0x06054b50, ..., central directory size
 * (uint32) at offset 12, central directory offset (uint32) at 16, comment length (uint16) at 20,
 * then the comment. The APK Signing Block sits right before the central directory: uint64 size
 * (not counting this field), uint64-length-prefixed id-value pairs, the same uint64 size again,
 * and the 16-byte magic "APK Sig Block 42". All numbers are little-endian.
 */
public class SignatureUtils {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * The size of a record with an empty comment: the fixed part up to and including the comment
     * length.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CENTRAL_DIR_SIZE_OFFSET = 12;
    private static final int EOCD_CENTRAL_DIR_OFFSET_OFFSET = 16;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;
    /**
     * The largest value a uint16 comment length can hold, so the EOCD record starts at most this
     * many bytes plus 22 from the end of the file.
     */
    private static final int MAX_COMMENT_SIZE = 0xffff;

    /** "APK Sig " and "Block 42" read as little-endian longs. */
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    /** uint64 size + 16-byte magic. */
    private static final int APK_SIG_BLOCK_FOOTER_SIZE = 24;
    /** Both size fields plus the magic. */
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private SignatureUtils() {
        // private for util class.
    }

    public static class SignatureNotFoundException extends Exception {
        public SignatureNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * getCentralDirOffset calls this before reading its uint32 fields, since a big-endian buffer
     * would give wrong numbers.
     */
    public static void checkByteOrderLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * The bytes [start, end) of source as a new little-endian buffer sharing its content.
     * source's position and limit are left as they were.
     */
    public static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end) {
        // For example, start 4 and end 10 give a six-byte buffer whose index 0 is source byte 4.
        // An end equal to the capacity is allowed.
        if (start < 0) {
            throw new IllegalArgumentException("start: " + start);
        }
        if (end < start) {
            throw new IllegalArgumentException("end < start: " + end + " < " + start);
        }
        int capacity = source.capacity();
        if (end > capacity) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = source.limit();
        int originalPosition = source.position();
        // The position goes to 0 before the limit changes, so lowering the limit cannot clamp an
        // old position, and position(start) then succeeds because start is at most end. The
        // finally block restores the limit before the position, since a position may not exceed
        // the limit. The calls go through Buffer because ByteBuffer only overrides these methods
        // from Java 9 on, and code built against those overrides fails on older runtimes.
        try {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(end);
            ((Buffer) source).position(start);
            // The slice shares content and begins at start, so writes to either buffer show in the
            // other. Its order is set explicitly because a new slice starts big-endian.
            ByteBuffer result = source.slice();
            result.order(source.order());
            return result;
        } finally {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(originalLimit);
            ((Buffer) source).position(originalPosition);
        }
    }

    /**
     * The next size bytes of source, from its position, as a new buffer sharing its content;
     * source's position moves past them.
     */
    public static ByteBuffer getByteBuffer(ByteBuffer source, int size) throws BufferUnderflowException {
        if (size < 0) {
            throw new IllegalArgumentException("size: " + size);
        }
        int originalLimit = source.limit();
        int position = source.position();
        // For example, position 10 and size 6 give a limit of 16, which must not pass the source's
        // limit. A sum that overflows int wraps below position and is rejected as well.
        int limit = position + size;
        if (limit < position || limit > originalLimit) {
            throw new BufferUnderflowException();
        }
        ((Buffer) source).limit(limit);
        try {
            // The slice runs from the position to the temporary limit. The source then moves past
            // those bytes, and the finally block puts its limit back.
            ByteBuffer result = source.slice();
            result.order(source.order());
            ((Buffer) source).position(limit);
            return result;
        } finally {
            ((Buffer) source).limit(originalLimit);
        }
    }

    /**
     * Finds the EOCD record: the last one whose comment length reaches exactly to the end of the
     * file. Returns the record (with its comment) and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> getEocd(RandomAccessFile apk) throws IOException, SignatureNotFoundException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("File too small for a ZIP End of Central Directory record: " + fileSize);
        }
        // For example, a 100-byte file gives min(78, 65535) = 78, so the buffer is the whole file
        // read from offset 0. A large file gives a 65557-byte buffer read from its end.
        int maxCommentSize = (int) Math.min(fileSize - EOCD_MIN_SIZE, MAX_COMMENT_SIZE);
        ByteBuffer buffer = ByteBuffer.allocate(EOCD_MIN_SIZE + maxCommentSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        long bufferOffsetInFile = fileSize - buffer.capacity();
        apk.seek(bufferOffsetInFile);
        apk.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());

        // Comment lengths are tried from 0 upward, which means record starts are tried from the
        // end backwards, so the record closest to the end wins. Requiring the comment length to
        // match rejects signature bytes that only appear inside a comment.
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int eocdPosition = buffer.capacity() - EOCD_MIN_SIZE - commentSize;
            // The mask reads the uint16 as unsigned, so a stored 40000 compares as 40000 rather
            // than as a negative short.
            if (buffer.getInt(eocdPosition) == EOCD_SIGNATURE
                    && (buffer.getShort(eocdPosition + EOCD_COMMENT_LENGTH_OFFSET) & 0xffff) == commentSize) {
                ByteBuffer eocd = sliceFromTo(buffer, eocdPosition, buffer.capacity());
                // The file offset is the buffer's start in the file plus the record's index within
                // the buffer.
                return new Pair<>(eocd, bufferOffsetInFile + eocdPosition);
            }
        }
        throw new SignatureNotFoundException("Not a ZIP file: no End of Central Directory record");
    }

    /**
     * The central directory offset the EOCD record gives, checked to end right where the record
     * starts.
     */
    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) throws SignatureNotFoundException {
        checkByteOrderLittleEndian(eocd);
        // The mask reads the uint32 as unsigned, so offsets above 2 GiB stay positive.
        long centralDirOffset = eocd.getInt(eocd.position() + EOCD_CENTRAL_DIR_OFFSET_OFFSET) & 0xffffffffL;
        if (centralDirOffset >= eocdOffset) {
            throw new SignatureNotFoundException("ZIP Central Directory offset out of range: " + centralDirOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        long centralDirSize = eocd.getInt(eocd.position() + EOCD_CENTRAL_DIR_SIZE_OFFSET) & 0xffffffffL;
        // For example, an offset of 1000 and a size of 200 pass only when the EOCD record begins
        // at 1200; any gap or overlap is rejected.
        if (centralDirOffset + centralDirSize != eocdOffset) {
            throw new SignatureNotFoundException("ZIP Central Directory is not immediately followed by End of Central Directory");
        }
        return centralDirOffset;
    }

    /**
     * Reads the APK Signing Block that ends at centralDirOffset. Returns the whole block, from
     * its leading size field to the magic, and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile apk, long centralDirOffset)
            throws IOException, SignatureNotFoundException {
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: "
                    + centralDirOffset);
        }
        ByteBuffer footer = ByteBuffer.allocate(APK_SIG_BLOCK_FOOTER_SIZE);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        // The 24-byte footer is the trailing size field followed by the magic, and it ends exactly
        // at the central directory.
        apk.seek(centralDirOffset - footer.capacity());
        apk.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long blockSizeInFooter = footer.getLong(0);
        // The size counts everything after the leading size field, so it is at least the 24 footer
        // bytes. The upper bound keeps the size plus 8 within int.
        if (blockSizeInFooter < footer.capacity() || blockSizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSizeInFooter);
        }
        // Adds back the leading 8-byte size field. For example, a footer size of 4096 means a
        // 4104-byte block starting at centralDirOffset minus 4104.
        int totalSize = (int) (blockSizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize);
        block.order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(blockOffset);
        apk.readFully(block.array(), block.arrayOffset(), block.capacity());
        long blockSizeInHeader = block.getLong(0);
        // If the two sizes disagree, the bytes at blockOffset are not the start of this block.
        if (blockSizeInHeader != blockSizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match: "
                    + blockSizeInHeader + " vs " + blockSizeInFooter);
        }
        // The block buffer has position 0 and little-endian order, so the id-value pairs can be
        // read starting at index 8.
        return new Pair<>(block, blockOffset);
    }
}
