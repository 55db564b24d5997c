/*
 * Adds a signature to outgoing OkHttp GET and POST requests. intercept passes each request to
 * sign. sign reads the bundle ID and credentials from SecureSignConfig, makes sure the URL carries
 * sign_from=android through UrlUtils, and reads the body bytes. It passes these, with the method,
 * a millisecond timestamp and the raw query, to SecureSignAlgorithm. The result goes into the
 * Authorization header and the same timestamp into Client-TimeStamp, on a copy of the request that
 * uses the rebuilt URL. Whenever a step cannot finish, the original request is sent unchanged.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 安全签名拦截器
 * <br/><br/>
 * 仅对GET/POST请求签名, 请求url中没有sign_from参数时会拼接sign_from=android,
 * 只有sign_from=android的请求才会签名, 签名结果写入Authorization与Client-TimeStamp请求头.
 */
public class IKSecureSignInterceptor implements Interceptor {

    private static final String TAG = "IKSecureSignInterceptor";

    private static final String AUTHORIZATION_VERSION = "InkeV1";

    private static final String QUERY_KEY_SIGN_FROM = "sign_from";
    private static final String QUERY_VALUE_SIGN_FROM = "android";
    private static final String HEADER_KEY_TIME_STAMP = "Client-TimeStamp";
    private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    private static final String POST = "POST";
    private static final String GET = "GET";

    @NonNull
    private final SecureSignConfig mSecureSignConfig;

    public IKSecureSignInterceptor(@NonNull Context context) {
        this(new SecureSignConfig(context));
    }

    private IKSecureSignInterceptor(@NonNull SecureSignConfig secureSignConfig) {
        mSecureSignConfig = secureSignConfig;
    }

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // If signing runs out of memory, for example while copying a large body into a byte array,
        // the error is logged and the unsigned original request is sent instead.
        try {
            return chain.proceed(sign(request));
        } catch (OutOfMemoryError oome) {
            IKLog.e(TAG, String.format("签名过程出现OutOfMemoryError, 取消本次签名, request=%s, error=%s", request, oome));
            return chain.proceed(request);
        }
    }

    @NonNull
    private Request sign(@NonNull Request request) {
        // Upper-casing lets lower-case method names pass the check and gives the signed text one
        // spelling; PUT, DELETE and other methods are never signed.
        final String httpMethod = request.method().toUpperCase();
        if(!GET.equals(httpMethod) && !POST.equals(httpMethod)){
            return request;
        }
        final String bundleID = mSecureSignConfig.getBundleID();
        final String accessKeyID = mSecureSignConfig.getAccessKeyID();
        final String accessSecret = mSecureSignConfig.getAccessSecret();
        if (TextUtils.isEmpty(bundleID)
                || TextUtils.isEmpty(accessKeyID)
                || TextUtils.isEmpty(accessSecret)) {
            return request;
        }
        // 是否带有sign_from=android这个参数
        HttpUrl httpUrl = request.url();
        httpUrl = UrlUtils.tryToAppendQueryParam(httpUrl, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM);
        // The parameter is appended only when sign_from is absent, so this check fails only when
        // the caller already set another value, such as sign_from=ios; such requests go out
        // unsigned and without changes.
        if (!UrlUtils.hasQueryParam(httpUrl, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM)) {
            return request;
        }

        final String timeStamp = String.valueOf(System.currentTimeMillis());
        // The query is read from the rebuilt URL, so ?a=1 is signed as a=1&sign_from=android, and
        // the server receives that same query because the new request uses httpUrl.
        final String urlQuery = UrlUtils.getUrlQuery(httpUrl.toString());
        byte[] bodyBytes;
        try {
            bodyBytes = UrlUtils.getBodyBytes(request);
        } catch (IOException e) {
            IKLog.e(TAG, String.format("获取bodyBytes时出现IOException, 取消本次签名, request=%s, e=%s", request, e));
            return request;
        }

        final String signature = SecureSignAlgorithm.sign(
                bundleID, bodyBytes, httpMethod, timeStamp, urlQuery, accessSecret);
        // An empty signature means SecureSignAlgorithm rejected an input or the HMAC step failed;
        // the original URL is kept in that case.
        if (TextUtils.isEmpty(signature)) {
            return request;
        }

        // 最终拼接的Authorization如: Authorization: InkeV1 accessKeyID:signature
        String authorization = new StringBuilder()
                .append(AUTHORIZATION_VERSION)
                .append(" ")
                .append(accessKeyID)
                .append(":")
                .append(signature)
                .toString();

        // header() replaces any existing value rather than adding a second one, and the timestamp
        // sent must be the one that went into the signature.
        return request.newBuilder()
                .url(httpUrl)
                .header(HEADER_KEY_AUTHORIZATION, authorization)
                .header(HEADER_KEY_TIME_STAMP, timeStamp)
                .build();
    }
}
