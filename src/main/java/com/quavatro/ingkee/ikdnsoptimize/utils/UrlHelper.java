/*
 * Builds an http or https URL string from a base URL plus query parameters, form-encoding each
 * value as UTF-8 and appending it through OkHttp's HttpUrl builder.
 */
package com.quavatro.ingkee.ikdnsoptimize.utils;

import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UrlHelper {

    // 工具类禁止实例化
    private UrlHelper() {
    }

    /**
     * 安全构建Url
     * <p> 对queryParams的value自动编码，空key会被忽略，编码失败的参数会被丢弃
     */
    @CheckResult
    @Nullable
    public static String makeUrlSafely(@NonNull String baseUrl,
                                       @NonNull Map<String, String> queryParams) {
        // 校验
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        // HttpUrl.parse returns null for text that is not a well-formed http or https URL, so such
        // input yields null rather than a broken URL.
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            return null;
        }

        if (queryParams.isEmpty()) {
            // With no parameters the input string is returned as given, not in the normalized form
            // HttpUrl would print.
            return baseUrl;
        }

        HttpUrl.Builder builder = url.newBuilder();
        Set<String> keys = queryParams.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String originValue = queryParams.get(key);
            try {
                // URLEncoder uses form encoding, so {q=a b} gives ?q=a+b and a null value is sent
                // as an empty one; the pre-encoded value is added as is, so it is not encoded
                // twice.
                String encodeValue = URLEncoder.encode(originValue == null ? "" : originValue, "UTF-8");
                builder.addEncodedQueryParameter(key, encodeValue);
            } catch (UnsupportedEncodingException encodeEx) {
                IKLog.e("InkeDnsOptimize", String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, originValue, encodeEx.getCause()));
            }
        }
        return builder.toString();
    }
}
