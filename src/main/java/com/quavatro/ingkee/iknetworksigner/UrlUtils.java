/*
 * URL and body helpers for the signing interceptor: they read the body bytes and raw query that
 * get signed, and add and check the sign_from parameter.
 */
package com.quavatro.ingkee.iknetworksigner;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * 读取request的body字节, 没有body时返回空数组
     */
    @NonNull
    public static byte[] getBodyBytes(@NonNull Request request) throws IOException {
        final RequestBody requestBody = request.body();
        if (requestBody == null) {
            return new byte[0];
        }
        // The whole body is written into an in-memory buffer and then copied out as one array, so
        // its full size is held in memory at once.
        final Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            return buffer.readByteArray();
        } finally {
            buffer.close();
        }
    }

    @NonNull
    public static String getUrlQuery(@NonNull String url) {
        try {
            // java.net.URL returns the query still percent-encoded and without the leading
            // question mark, such as a=1&sign_from=android; a URL with no query, or one that
            // cannot be parsed, gives an empty string.
            final String query = new URL(url).getQuery();
            return query == null ? "" : query;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 尝试添加查询参数
     * @return url中没有queryKey时返回拼接了queryKey, queryValue的url, 否则返回原url
     */
    @NonNull
    public static HttpUrl tryToAppendQueryParam(@NonNull HttpUrl url,
                                                         @NonNull String queryKey,
                                                         @NonNull String queryValue) {
        // queryParameter returns null only when the key does not occur at all, so an existing
        // sign_from, even an empty one, is left as it is.
        if (url.queryParameter(queryKey) == null) {
            return url.newBuilder()
                    .addQueryParameter(queryKey, queryValue)
                    .build();
        }
        return url;
    }


    /**
     * @return url中是否包含指定的query参数且值相等
     */
    public static boolean hasQueryParam(@NonNull HttpUrl url,
                                        @NonNull String queryKey,
                                        @NonNull String queryValue) {
        // Only the first value of a repeated key is seen, so for sign_from=ios&sign_from=android
        // this returns false.
        final String readQueryValue = url.queryParameter(queryKey);
        if (readQueryValue == null) {
            return false;
        }
        return readQueryValue.equals(queryValue);
    }
}
