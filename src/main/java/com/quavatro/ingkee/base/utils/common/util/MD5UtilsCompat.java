/*
 * Computes MD5 hex digests of strings, byte arrays and file contents, and signs URLs with one. All
 * hashing goes through DigestUtils.md5Hex. The string and URL helpers build on encode(byte[]), and
 * the file helpers share geFileInputStreamMD5. Failures are reported by return value rather than
 * thrown, and the value differs by method: "" from the stream variants, null from encode(byte[])
 * and getMD5OfFile.
 */
package com.quavatro.ingkee.base.utils.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.digest.DigestUtils;
import com.quavatro.ingkee.base.utils.io.IOUtils;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Locale;

public class MD5UtilsCompat {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MD5UtilsCompat() {

    }

    /**
     * 密码加密为MD5形式
     *
     * @param b 待加密的字符串
     */
    public static String encode(final String b) {
        // An empty input returns "" instead of the digest of zero bytes.
        if (StringUtils.isEmpty(b)) {
            return "";
        }
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that encoding.
        return encode(b.getBytes());
    }

    /**
     * Expects url to already carry a query string, because the signature is appended with "&". A
     * query parameter that is absent is concatenated as the text "null".
     */
    public static String encryptUrl(String url) {
        String rc = "";
        final String sid = Uri.parse(url).getQueryParameter("sid");
        final String uid = Uri.parse(url).getQueryParameter("uid");
        final String devi = Uri.parse(url).getQueryParameter("devi");

        StringBuilder builder = new StringBuilder();
        // Builds a 20-character nonce of decimal digits, one digit 0–9 per iteration.
        for (int i = 0; i < 20; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        rc = builder.toString();

        String sgKey = "YOUR_SIGN_KEY";
        String sg = MD5UtilsCompat.encode(sgKey);
        // The signature is a double MD5: md5(md5(key) + sid + uid + devi + rc), sent with rc so
        // the receiver can recompute it.
        sg = MD5UtilsCompat.encode(sg + sid + uid + devi + rc);
        url = url + "&s_sg=" + sg + "&s_rc=" + rc;
        return url;
    }

    /**
     * 获取文件的MD5
     *
     * @param inputStream 文件流
     * @return 文件的MD5
     */
    public static String geFileInputStreamMD5(InputStream inputStream) {

        // Stays "" when hashing throws, so callers get an empty string instead of an exception.
        // The stream is not closed here; the caller owns it.
        String fileMD5 = "";
        try {
            fileMD5 = DigestUtils.md5Hex(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(fileMD5)) {
            fileMD5 = fileMD5.trim();
        }
        return fileMD5;
    }

    /**
     * A missing or unreadable file surfaces as the IOException from the FileInputStream
     * constructor. Hashing errors yield "".
     */
    public static String getFileMD5(File file) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return geFileInputStreamMD5(inputStream);
        } finally {
            IOUtils.close(inputStream);

        }
    }

    /**
     * 获取文件的MD5
     *
     * @param fileName 文件地址
     * @return 文件的MD5
     */
    public static String getFilePathMD5(String fileName) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            return geFileInputStreamMD5(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 取一个文件的md5码作为文件唯一标识
     *
     * @param file 文件
     * @return 作为文件唯一标识的md5码
     */
    public static String getMD5OfFile(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            String md5 = DigestUtils.md5Hex(fis);
            // Locale.ENGLISH keeps uppercasing independent of the device locale.
            return md5.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            // Any failure, including a missing file, returns null here rather than "".
            return null;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    public static String encode(final byte[] b) {
        try {
            return DigestUtils.md5Hex(b);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
