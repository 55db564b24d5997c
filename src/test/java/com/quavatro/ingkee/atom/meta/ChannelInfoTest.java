/*
 * Checks that ChannelInfo.obtainFrom reads the channel fields from the APK file at the app's
 * sourceDir. It looks first in a pair inside an APK Signing Block, then in a META-INF entry named
 * channel_ followed by the fields, and otherwise falls back to defaults. Each test writes a real
 * ZIP with ZipOutputStream into a temporary folder. It can splice a signing block in before the
 * central directory and patch the end-of-central-directory offset, then points sourceDir at the
 * file. Malformed blocks are made by bumping one size byte.
 */
package com.quavatro.ingkee.atom.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quavatro.ingkee.base.utils.GlobalContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds APK files: a ZIP, optionally with an APK Signing Block put before its central directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    /**
     * Id of the channel pair. Its value is "adCode;cc;lc" text, split on semicolons into the three
     * fields the assertions read.
     */
    private static final int CHANNEL_ID = 0x881155FF;
    private static final int V2_SIGNATURE_ID = 0x7109871a;
    private static final String ENTRY = "META-INF/channel_AD1;CC1;LC1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void channelFromTheSigningBlock() throws Exception {
        // The block also holds a v2 signature pair ahead of the channel pair, and the ZIP has a
        // comment, so the EOCD is not the file's last 22 bytes.
        byte[] block = signingBlock(V2_SIGNATURE_ID, new byte[]{1, 2, 3}, CHANNEL_ID, "AD7;CC7;LC7");
        // The APK also carries the META-INF entry, and the signing block wins over it.
        ChannelInfo info = obtainFrom(apk(block, "a zip comment", ENTRY));
        assertChannel("AD7", "CC7", "LC7", info);
    }

    @Test
    public void channelFromTheMetaInfEntry() throws Exception {
        assertChannel("AD1", "CC1", "LC1", obtainFrom(apk(null, null, "classes.dex", ENTRY)));
    }

    @Test
    public void defaultsWithNeither() throws Exception {
        assertChannel("GF10000", "GF10000", "3000000000000000", obtainFrom(apk(null, null, "classes.dex")));
    }

    @Test
    public void malformedSigningBlocksFallBackToTheEntry() throws Exception {
        byte[] sizesDiffer = signingBlock(CHANNEL_ID, "AD7;CC7;LC7");
        // Byte 0 is the low byte of the leading little-endian block size, so the two size fields
        // now differ by 1.
        sizesDiffer[0]++;
        assertChannel("AD1", "CC1", "LC1", obtainFrom(apk(sizesDiffer, null, ENTRY)));

        byte[] pairTooLong = signingBlock(CHANNEL_ID, "AD7;CC7;LC7");
        // Byte 8 is the low byte of the first pair's length, so that pair now claims one byte more
        // than it holds.
        pairTooLong[8]++;
        assertChannel("AD1", "CC1", "LC1", obtainFrom(apk(pairTooLong, null, ENTRY)));
    }

    @Test
    public void aDebuggableAppRejectsAnEmptyField() throws Exception {
        File apk = apk(signingBlock(CHANNEL_ID, "AD7;;LC7"), null, "classes.dex");
        // Without the debuggable flag, an empty middle field is returned as an empty cc.
        assertChannel("AD7", "", "LC7", obtainFrom(apk));

        ApplicationInfo info = GlobalContext.getAppContext().getApplicationInfo();
        // The flag is set on the shared application info, so finally clears it again; otherwise it
        // would leak into later tests.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> obtainFrom(apk));
            assertEquals("Invalid ChannelInfo, check your META-INFO from apk", e.getMessage());
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    private static ChannelInfo obtainFrom(File apk) {
        Context context = RuntimeEnvironment.getApplication();
        // Overwrites the shared application info's sourceDir, which is where obtainFrom finds the
        // file.
        context.getApplicationInfo().sourceDir = apk.getAbsolutePath();
        return ChannelInfo.obtainFrom(context);
    }

    private static void assertChannel(String adCode, String cc, String lc, ChannelInfo info) {
        assertEquals(adCode, info.adCode);
        assertEquals(cc, info.cc);
        assertEquals(lc, info.lc);
    }

    /** id-value pairs (Integer id, then byte[] or String value), each under a uint64 length. */
    private static byte[] signingBlock(Object... idValues) {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (int i = 0; i < idValues.length; i += 2) {
            Object v = idValues[i + 1];
            byte[] value = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
            // Each pair is a uint64 length counting the 4-byte id plus the value, then the int id,
            // then the value.
            ByteBuffer pair = le(8 + 4 + value.length);
            pair.putLong(4 + value.length).putInt((Integer) idValues[i]).put(value);
            pairs.write(pair.array(), 0, pair.capacity());
        }
        // The size counts the pairs, the trailing size (8) and the magic (16), but not the leading
        // size field; hence the buffer of size + 8. For example, one pair with an 11-byte value is
        // 23 bytes, so size is 47 and the block is 55 bytes.
        long size = pairs.size() + 8 + 16;
        ByteBuffer block = le((int) size + 8);
        block.putLong(size).put(pairs.toByteArray()).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return block.array();
    }

    private File apk(byte[] signingBlock, String comment, String... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (comment != null) {
                zip.setComment(comment);
            }
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name; only the names matter to the reader.
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        byte[] zip = out.toByteArray();
        if (signingBlock != null) {
            // EOCD: 22 bytes plus the comment; the central directory offset is its field at 16
            int eocd = zip.length - 22 - (comment == null ? 0 : comment.length());
            ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
            int centralDir = in.getInt(eocd + 16);
            ByteBuffer apk = le(zip.length + signingBlock.length);
            // Copies the local entries, then the block, then the central directory, so the block
            // sits just before the directory.
            apk.put(zip, 0, centralDir).put(signingBlock).put(zip, centralDir, zip.length - centralDir);
            // The EOCD has moved forward by the block's length; its offset field is rewritten to
            // the directory's new start.
            apk.putInt(eocd + signingBlock.length + 16, centralDir + signingBlock.length);
            zip = apk.array();
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), zip);
        return file;
    }

    /**
     * Little-endian, as the ZIP and signing block fields are.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
