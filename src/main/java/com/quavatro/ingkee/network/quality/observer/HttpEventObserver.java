package com.quavatro.ingkee.network.quality.observer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http请求事件
 */

public interface HttpEventObserver {

    /**
     * A request to start a HTTP call. This may finish with {@link #callEnd} or {@link #callFailed}.
     *
     * @param call
     */
    default void callStart(@NonNull Call call) {}

    /**
     * A request to resolve a domain name.
     *
     * @param call
     * @param domainName
     */
    default void dnsStart(@NonNull Call call, @NonNull String domainName) {}

    /**
     * The dns query returned successfully
     *
     * @param call
     * @param domainName
     * @param inetAddressList
     */
    default void dnsEnd(@NonNull Call call, @NonNull String domainName, @Nullable List<InetAddress> inetAddressList) {}

    /**
     * Attempt to connect a socket to an Internet Protocol (IP) address
     *
     * @param call
     * @param inetSocketAddress
     * @param proxy
     */
    default void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {}

    /**
     * A connection to an HTTP call failed. This may be iterated if multiple routes were attempted for
     * a single HTTP call. Once a connection is is successfully established, {@link #connectionAcquired} is called.
     *
     * @param call
     * @param inetSocketAddress
     * @param proxy
     * @param protocol
     * @param ex
     */
    default void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ex) {}

    /**
     * Attempt to connect a socket to an Internet Protocol (IP) address
     *
     * @param call
     * @param inetSocketAddress
     * @param proxy
     * @param protocol
     */
    default void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol) {}

    /**
     * Related handshake start.
     *
     * @param call
     */
    default void secureConnectStart(@NonNull Call call) {}

    /**
     * Related handshake end.
     *
     * @param call
     * @param handshake
     */
    default void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {}

    /**
     * Related An HTTP connection has been established and it is ready to process traffic.
     *
     * @param call
     * @param connection
     */
    default void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {}

    /**
     * Related The HTTP connection is no longer ready to process traffic. The connection may have been
     * recycled, closed due to errors, or rendered unusable by the HTTP protocol.
     *
     * @param call
     * @param connection
     */
    default void connectionReleased(@NonNull Call call, @NonNull Connection connection) {}

    /**
     * A request header is about to be transmitted.
     *
     * @param call
     */
    default void requestHeadersStart(@NonNull Call call) {}

    /**
     * Returns as soon as the request header is complete.
     *
     * @param call
     * @param request
     */
    default void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {}

    /**
     * A request body is about to be transmitted.
     *
     * @param call
     */
    default void requestBodyStart(@NonNull Call call) {}

    /**
     * Returns when the request body is complete.
     *
     * @param call
     * @param byteCount
     */
    default void requestBodyEnd(@NonNull Call call, long byteCount) {}

    /**
     * A call to read the response headers is about to be sent. This will not be called for cached
     * responses or for reused connections.
     *
     * @param call
     */
    default void responseHeadersStart(@NonNull Call call) {}

    /**
     * Returns as soon as the response headers complete.
     *
     * @param call
     * @param response
     */
    default void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {}

    /**
     * A call to read the response body is about to be sent. This will not be called for cached
     * responses.
     *
     * @param call
     */
    default void responseBodyStart(@NonNull Call call) {}

    /**
     * Returns as soon as the method body is complete.
     *
     * @param call
     * @param byteCount
     */
    default void responseBodyEnd(@NonNull Call call, long byteCount) {}

    /**
     * Completed or failed to close the connection
     *
     * @param call
     */
    default void callEnd(@NonNull Call call) {}

    /**
     * A HTTP failed to complete. This{@code call} may have completed successfully before.
     *
     * @param call
     * @param exception
     */
    default void callFailed(@NonNull Call call, @NonNull IOException exception) {}

    /**
     * Creates one observer per Call. A call may report connectFailed several times, once per route
     * tried, and ends in either callEnd or callFailed. So an instance can keep its own per-call
     * timings and counters without sharing state across calls.
     */
    interface Factory {

        /**
         * Creates an instance of the EventListener for a particular {@link Call}. The returned
         * EventListener should not make any assumptions about the call. You should instead use
         * callbacks to understand the call.
         *
         * @param call
         * @return
         */
        HttpEventObserver create(@NonNull Call call);
    }
}
