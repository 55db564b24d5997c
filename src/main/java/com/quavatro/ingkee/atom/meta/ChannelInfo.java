/*
 * Reads channel values (lc, cc and an ad code) for the running APK, falling back to built-in
 * values when none are found. It first looks in the APK Signing Block for the pair whose id is
 * CHANNEL_BLOCK_ID and reads its bytes as UTF-8; only when that gives no text does it scan ZIP
 * entry names starting with "META-INF/channel_". Either text splits on ";" into adCode, cc and lc.
 * The lookup helpers print errors and return null, so a parse failure moves on to the next source;
 * the debuggable-build check can throw.
 */
package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.utils.Pair;
import com.quavatro.ingkee.atom.utils.SignatureUtils;
import com.quavatro.ingkee.atom.utils.SystemInfoUtils;
import com.quavatro.ingkee.atom.utils.ZipUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ChannelInfo {

    private final static String META_CHANNEL_KEY = "META-INF/channel_";
    private final static String TAG = "ChannelInfo";
    private final static int CHANNEL_BLOCK_ID = 0x881155FF;

    /**
     * Stores the arguments as given, with no null substitution.
     */
    public ChannelInfo(String lc, String cc, String adCode) {
        this.lc = lc;
        this.cc = cc;
        this.adCode = adCode;
    }

    /**
     * These initial values are kept only when the no-argument constructor builds the object.
     */
    public String lc = "3000000000000000";
    public String cc = "GF10000";
    public String adCode = "GF10000";

    /**
     * Returns at once unless SystemInfoUtils.isDebuggable() is true, so otherwise even empty
     * values are accepted; for example the text ";;x" gives empty adCode and cc and throws in a
     * debuggable build.
     */
    private static void checkChannelInfo(@Nullable ChannelInfo channelInfo) {
        if (!SystemInfoUtils.isDebuggable()) {
            return;
        }

        IKLog.d(TAG, String.format("正在检查的渠道信息 info: %s", channelInfo == null ? "null" : channelInfo.toString()));
        if (!isValidChannelInfo(channelInfo)) {
            throw new IllegalArgumentException("Invalid ChannelInfo, check your META-INFO from apk");
        }
    }

    /**
     * The slice skips the leading 8-byte block size and the trailing 24 bytes (the repeated size
     * and the 16-byte magic) of the APK Signing Block layout, leaving pairs that each hold an
     * 8-byte length, a 4-byte id and length minus 4 value bytes.
     */
    public static Map<Integer, ByteBuffer> getAllIdValue(ByteBuffer apkSigningBlock) throws SignatureUtils.SignatureNotFoundException {
        SignatureUtils.checkByteOrderLittleEndian(apkSigningBlock);
        ByteBuffer pairs = SignatureUtils.sliceFromTo(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);
        int entryCount = 0;

        Map<Integer, ByteBuffer> IdValue = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            entryCount ++ ;
            if(pairs.remaining() < 8) {
                throw new SignatureUtils.SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = pairs.getLong();
            // A length below 4 could not even hold the id, and one above Integer.MAX_VALUE cannot
            // be addressed in a ByteBuffer.
            if (lenLong < 4 || lenLong > Integer.MAX_VALUE) {
                throw new SignatureUtils.SignatureNotFoundException("APK Signing Block entry #" + entryCount + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            // Taken before the id and value are read, so the loop resumes at the next pair however
            // far getByteBuffer moves the position; a length of 12 means a 4-byte id and 8 value
            // bytes, with the next pair starting 12 bytes after the length field.
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new SignatureUtils.SignatureNotFoundException(
                        "APK Signing Block entry #" + entryCount + " size out of range: " + len + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            // A repeated id replaces the earlier value but keeps its first place in the
            // LinkedHashMap order.
            IdValue.put(id, SignatureUtils.getByteBuffer(pairs, len - 4));
            // for test , Example of reading v2 signature block
            if (id == 1896449818) {
                IKLog.i("find V2 signature block Id : 1896449818");
            }
            ((Buffer) pairs).position(nextEntryPos);
        }

        // A block with no pairs is reported as an error rather than an empty map.
        if (IdValue.isEmpty()) {
            throw new SignatureUtils.SignatureNotFoundException("not have Id-Value Pair in APK Signing Block entry #" + entryCount);
        }
        return IdValue;

    }

    /**
     * Returns null both for an unusable file and for any exception while locating or parsing the
     * block, after printing the stack trace.
     */
    public static Map<Integer, ByteBuffer> getAllIdValueMap(File file) {
        if (file == null || !file.exists() || !file.isFile())
            return null;
        try {
            ByteBuffer apkSigningBlock = getApkSigningBlock(file);
            return getAllIdValue(apkSigningBlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Goes from the end-of-central-directory record to the central directory offset and looks up
     * the signing block from there; ZIP64 archives are rejected. The file is closed in finally on
     * every path, including thrown ones.
     */
    public static ByteBuffer getApkSigningBlock(File file) throws Exception {
        if (file == null || !file.exists() || !file.isFile())
            return null;

        RandomAccessFile signerInput = null;
        try {
            signerInput = new RandomAccessFile(file, "r");

            Pair<ByteBuffer, Long> eocdAndOffsetInFile = SignatureUtils.getEocd(signerInput);
            ByteBuffer eocd = eocdAndOffsetInFile.getFirst();
            long eocdOffset = eocdAndOffsetInFile.getSecond();
            if (ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(signerInput, eocdOffset)) {
                throw new SignatureUtils.SignatureNotFoundException("ZIP64 APK not supported");
            }

            long cdStartOffset = SignatureUtils.getCentralDirOffset(eocd, eocdOffset);

            Pair<ByteBuffer, Long> apkSigningBlockAndOffsetInFile = SignatureUtils.findApkSigningBlock(signerInput, cdStartOffset);
            ByteBuffer apkSigningBlock = apkSigningBlockAndOffsetInFile.getFirst();

            return apkSigningBlock;

        } finally {
            if (signerInput != null)
                signerInput.close();
        }
    }

    /**
     * Returns null when the file is unusable, the map cannot be built or the id is absent.
     */
    public static ByteBuffer getByteBufferValueById(File destApk, int id) {

        if (destApk == null || !destApk.exists() || !destApk.isFile())
            return null;
        Map<Integer, ByteBuffer> idValueMap = getAllIdValueMap(destApk);
        IKLog.i("getByteBufferValueById , destApk " + destApk.getAbsolutePath() + " IdValueMap = " + idValueMap);
        if (idValueMap != null) {
            return idValueMap.get(id);
        }
        return null;
    }

    public static byte[] getByteValueById(File destApk, int id) {
        if (destApk == null || !destApk.exists() || !destApk.isFile())
            return null;

        ByteBuffer byteBuffer = getByteBufferValueById(destApk, id);
        IKLog.i("getByteValueById , id = " + id + " , value = " + byteBuffer);
        if (byteBuffer != null) {
            // Copies only the bytes between position and limit, shifted by arrayOffset, so a
            // buffer sharing a larger array yields just its own value; this needs a buffer with an
            // accessible backing array.
            return Arrays.copyOfRange(byteBuffer.array(),
                    byteBuffer.arrayOffset() + byteBuffer.position(),
                    byteBuffer.arrayOffset() + byteBuffer.limit());
        }
        return null;
    }

    /**
     * A zero-length value gives null rather than an empty string, so obtainFrom treats it like a
     * missing block; any error while reading or decoding is printed and also gives null.
     */
    public static String getStringValueById(File destApk, int id) {
        if (destApk != null && destApk.exists() && destApk.isFile()) {
            try {
                byte[] value = getByteValueById(destApk, id);
                if (value != null && value.length > 0) {
                    return new String(value, "UTF-8");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isValidChannelInfo(@Nullable ChannelInfo channelInfo) {
        return channelInfo != null && !TextUtils.isEmpty(channelInfo.lc) && !TextUtils.isEmpty(channelInfo.cc) && !TextUtils.isEmpty(channelInfo.adCode);
    }

    @NonNull
    public static ChannelInfo obtainFrom(@NonNull Context context) {
        // The APK path comes from ApplicationInfo.sourceDir; a null ApplicationInfo goes straight
        // to the default object.
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {
            final String dir = appInfo.sourceDir;
            IKLog.d(TAG, String.format("从apk获取版本信息  dir:%s", dir));
            String channelStr = readChannelV2(dir, CHANNEL_BLOCK_ID);
            // The ZIP-entry scan runs only when the signing block gives no text; non-empty block
            // text with fewer than three fields falls through to the defaults without trying the
            // entries.
            if (!TextUtils.isEmpty(channelStr)) {
                ChannelInfo channelInfo = parseChannelArray(channelStr);
                if (channelInfo != null) {
                    checkChannelInfo(channelInfo);
                    return channelInfo;
                }
            } else {
                String[] entryNames = readChannelV1(dir, new String[]{META_CHANNEL_KEY});
                if (entryNames != null && entryNames.length > 0) {
                    // readChannelV1 leaves a slot null when no entry matched, and parseChannelInfo
                    // then returns null, so that case also ends with the defaults.
                    ChannelInfo channelInfo = parseChannelInfo(entryNames[0]);
                    if (channelInfo != null) {
                        checkChannelInfo(channelInfo);
                        return channelInfo;
                    }
                }
            }
        }

        // Gives lc "3000000000000000" and cc and adCode "GF10000"; this object does not pass
        // through checkChannelInfo.
        return new ChannelInfo();
    }

    /**
     * Fields are taken by position: "A1;B2;C3" gives adCode "A1", cc "B2" and lc "C3"; extra
     * fields are ignored, and fewer than three, including an empty string, return null.
     */
    private static ChannelInfo parseChannelArray(String channelString) {
        String[] values = channelString == null ? new String[0] : channelString.split(";");
        if (values.length >= 3) {
            return new ChannelInfo(values[2], values[1], values[0]);
        }
        return null;
    }

    @Nullable
    private static ChannelInfo parseChannelInfo(String entryName) {
        // Removes the "META-INF/channel_" prefix, so "META-INF/channel_A1;B2;C3" becomes
        // "A1;B2;C3"; a null or empty name is passed on unchanged and parses to null.
        if (!TextUtils.isEmpty(entryName)) {
            entryName = entryName.substring(META_CHANNEL_KEY.length());
        }
        return parseChannelArray(entryName);
    }

    /**
     * Walks the ZIP entries, filling each key's slot with the first entry name that starts with
     * that key, and stops early once every key has a match. Returns null on any exception; the
     * ZipFile is closed in finally either way.
     */
    private static String[] readChannelV1(String dir, String[] keyName) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(dir);
            String[] result = new String[keyName.length];
            Enumeration entries = zipfile.entries();

            int numFound = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry == null) {
                    continue;
                }
                int i;
                String entryName = entry.getName();
                for (i = 0; i < keyName.length; i++) {
                    // The empty-slot test keeps the first match for each key, and the break stops
                    // one entry from filling more than one slot.
                    if (TextUtils.isEmpty(result[i]) && entryName.startsWith(keyName[i])) {
                        result[i] = entryName;
                        numFound++;
                        break;
                    }
                }
                if (numFound == keyName.length) {
                    break;
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Returns null for an empty path, and also whenever the block, the id or its value is missing.
     */
    private static String readChannelV2(String dir, int id) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);
        String byteToString = getStringValueById(file, id);

        return byteToString;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "lc='" + lc + '\'' +
                ", cc='" + cc + '\'' +
                ", adCode='" + adCode + '\'' +
                '}';
    }

    public ChannelInfo() {}
}
