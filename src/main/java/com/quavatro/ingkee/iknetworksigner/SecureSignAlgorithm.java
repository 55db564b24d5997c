/*
 * Builds the request signature by joining five fields with newlines, hashing the text with
 * HMAC-SHA1 keyed by the access secret, and Base64-encoding the result. sign validates the inputs,
 * turns the body into a Base64 MD5 digest via md5, assembles the text and hands it to
 * hamcsha1Base64. An empty result from that step comes back as an empty signature.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名算法(Signature+MD5):
 * <pre>
 *  bundleid + "\n"
 * + Content-MD5 + "\n"
 * + method + "\n"
 * + timestamp + "\n"
 * + query
 * </pre>
 * 签名: 采用HMAC_SHA1加密, 使用Base64编码.
 * Signature = Base64(HMAC-SHA1(StringToSign, AccessSecret))
 */
/*package*/ class SecureSignAlgorithm {

    private SecureSignAlgorithm() {
    }

    @NonNull
    private static String hamcsha1Base64(@NonNull byte[] utf84Bytes, @NonNull byte[] utf84Secret) {
        String result = "";
        try {
            //根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            final SecretKeySpec secretKey = new SecretKeySpec(utf84Secret, "HmacSHA1");
            //生成一个指定 Mac 算法 的 Mac 对象
            final Mac mac = Mac.getInstance("HmacSHA1");
            //用给定密钥初始化 Mac 对象
            mac.init(secretKey);
            byte[] digest = mac.doFinal(utf84Bytes);
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline; sign strips it
            // afterwards.
            result = android.util.Base64.encodeToString(digest, 0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    private static byte[] md5(@NonNull byte[] bytes) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return bytes;
        }
    }

    @NonNull
    public static String sign(@NonNull String bundleID,
                              @Nullable byte[] bodyBytes,
                              @NonNull String httpMethod,
                              @NonNull String timeStamp,
                              @NonNull String urlQuery,
                              @NonNull String accessSecret) {
        final boolean hasInvalidParams = TextUtils.isEmpty(bundleID)
                || TextUtils.isEmpty(httpMethod)
                || TextUtils.isEmpty(timeStamp)
                || TextUtils.isEmpty(urlQuery)
                || TextUtils.isEmpty(accessSecret);
        // Every field except the body is required, and returning an empty string makes the
        // interceptor send the request unsigned.
        if (hasInvalidParams) {
            return "";
        }

        // A missing or empty body gives an empty Content-MD5 line. Otherwise the 16-byte digest
        // encodes to 24 Base64 characters plus the trailing newline, which the regex removes.
        final String contentMD5 = bodyBytes == null || bodyBytes.length <= 0
                ? ""
                : android.util.Base64.encodeToString(md5(bodyBytes), android.util.Base64.DEFAULT)
                        .replaceAll("[\\s*\t\n\r]", ""); // MD5结果需要去除空格和换行符


        // For a GET with bundle com.example, no body, timestamp 123 and query
        // a=1&sign_from=android, the lines are com.example, an empty line, GET, 123 and
        // a=1&sign_from=android.
        final String signatureTxt = bundleID + "\n"
                + contentMD5 + "\n"
                + httpMethod.toUpperCase() + "\n"
                + timeStamp + "\n"
                + urlQuery;

        String signature = hamcsha1Base64(signatureTxt.getBytes(), accessSecret.getBytes());
        if (!TextUtils.isEmpty(signature)) {
            // The 20-byte HMAC becomes 28 Base64 characters once the newline is removed, and these
            // go after the colon in the Authorization header.
            signature = signature.replaceAll("[\\s*\t\n\r]", "");
        }
        return signature;
    }
}
