/*
 * Keeps one process-wide DNS strategy. When the connectivity-improving strategy is active, it
 * hooks an observer factory into HttpEventListener so each OkHttp call gets its own event
 * observer. Each observer remembers the IP of the route its call connected to, or failed to
 * connect to. If the call then fails with a timeout or a connect error and AppPingHelper still
 * reports that IP as the host's selected one, the IP is removed from AppPingHelper and pooled
 * connections to it are barred from new streams. Strategy changes go through apply, which tears
 * down the old strategy before installing the new one.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import androidx.annotation.Nullable;

import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.network.quality.observer.HttpEventObserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Deque;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * 说明：DNS探测策略控制工具类
 */
public class DnsStrategyHelper {

    /**
     * Valid strategy codes. mStrategy starts at 0, which matches neither, so the first valid apply
     * call passes the equality check and installs its strategy.
     */
    public static final int STRATEGY_NORMAL = 1;  // 普通策略
    public static final int STRATEGY_ADAPTION = 2;// 连通率提升策略
    private static final String TAG = "DnsStrategyHelper";
    /**
     * Volatile because observers read it during call events while apply may write it from another
     * thread; a stale read could keep removing IPs after a switch to STRATEGY_NORMAL.
     */
    private volatile int mStrategy;
    /**
     * The exact factory instance registered by adopt, kept so abolish can unregister the same
     * object; null whenever STRATEGY_ADAPTION is not active.
     */
    private HttpEventObserver.Factory mHttpEventObserverFactory;


    private DnsStrategyHelper() {
    }

    /**
     * Created eagerly during class initialisation, so getInstance needs no locking and returns the
     * same object to every caller.
     */
    private static final DnsStrategyHelper sInstance = new DnsStrategyHelper();

    public static DnsStrategyHelper getInstance() {
        return sInstance;
    }

    /**
     * Switches strategy in a fixed order: reject unknown codes, ignore a repeat of the current
     * one, tear down the old strategy, record the new one, then install it. For example, apply(2)
     * registers the observer factory, and a following apply(1) unregisters it and installs
     * nothing.
     */
    public void apply(int strategy) {
        if (!isValidStrategy(strategy)) {
            new StringBuilder().append("no such strategy, your strategy: ").append(strategy);
            return;
        }

        // Reapplying the active strategy leaves the registered factory in place instead of
        // replacing it.
        if (mStrategy == strategy) {
            return;
        }

        // abolish must run before mStrategy is overwritten, because it chooses what to remove from
        // the outgoing value.
        abolish(mStrategy);

        mStrategy = strategy;

        adopt(mStrategy);
    }

    /**
     * Only STRATEGY_ADAPTION has anything installed; other values, including the initial 0, fall
     * through the switch with no effect.
     */
    private void abolish(int strategy) {
        switch (strategy) {
            case STRATEGY_ADAPTION:
                HttpEventListener.unregisterObserverFactory(mHttpEventObserverFactory);
                mHttpEventObserverFactory = null;
                break;
        }
    }

    private void adopt(int strategy) {
        switch (strategy) {
            case STRATEGY_ADAPTION:
                // Each create invocation builds a new anonymous observer, so mIpAddress belongs to
                // that one observer.
                mHttpEventObserverFactory = new HttpEventObserver.Factory() {
                    @Override
                    public HttpEventObserver create(final Call call) {
                        return new HttpEventObserver() {

                            // IP of the last route seen by this observer, set by connectFailed or
                            // connectionAcquired; null until one of them runs, or when the address
                            // is unresolved.
                            private String mIpAddress;

                            @Override
                            public void callStart(Call call) {
                                HttpEventObserver.super.callStart(call);
                            }

                            @Override
                            public void callEnd(Call call) {
                                HttpEventObserver.super.callEnd(call);
                            }

                            @Override
                            public void callFailed(Call call, IOException ioe) {
                                // Both guards are rechecked on every event because an observer
                                // created before a switch to STRATEGY_NORMAL, or before DNS
                                // detection was disabled, can still receive callbacks.
                                if (!DnsConfigHelper.getInstance().isEnableDNS()) {
                                    return;
                                }

                                if (mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                // Only timeouts and connect failures count against the IP; other
                                // IOExceptions are ignored. The IP is removed only if
                                // AppPingHelper still has it as the host's selected address, so
                                // failures on an IP no longer selected for the host change
                                // nothing.
                                if (ioe instanceof SocketTimeoutException || ioe instanceof ConnectException) {
                                    String host = getHost(call);
                                    if (AppPingHelper.getInstance().isSelectedHostIp(host, mIpAddress)) {
                                        // 出现连接问题，给指定IP扣分
                                        AppPingHelper.getInstance().removeHostIp(host, mIpAddress);
                                        // 让连接池中该IP的socket不再创建新的流，重试时使用新的socket
                                        markNoNewStreams(mIpAddress);
                                    }
                                }
                            }

                            @Override
                            public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                                HttpEventObserver.super.connectStart(call, inetSocketAddress, proxy);
                            }

                            @Override
                            public void secureConnectStart(Call call) {
                                HttpEventObserver.super.secureConnectStart(call);
                            }

                            @Override
                            public void secureConnectEnd(Call call, Handshake handshake) {
                                HttpEventObserver.super.secureConnectEnd(call, handshake);
                            }

                            @Override
                            public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                                HttpEventObserver.super.connectEnd(call, inetSocketAddress, proxy, protocol);
                            }

                            @Override
                            public void connectFailed(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ioe) {
                                if (!DnsConfigHelper.getInstance().isEnableDNS()) {
                                    return;
                                }

                                if (mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                // Records the address that could not be connected, so a following
                                // callFailed acts on that route rather than an earlier one.
                                mIpAddress = getAddress(inetSocketAddress);
                            }

                            @Override
                            public void connectionAcquired(Call call, Connection connection) {
                                if (!DnsConfigHelper.getInstance().isEnableDNS()) {
                                    return;
                                }

                                if (mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                // Overwrites any address recorded by connectFailed with the route
                                // of the connection actually used, which may be a pooled
                                // connection reused from an earlier call.
                                mIpAddress = getAddress(connection);
                            }

                            @Override
                            public void connectionReleased(Call call, Connection connection) {
                                HttpEventObserver.super.connectionReleased(call, connection);
                            }

                            @Override
                            public void dnsStart(Call call, String domainName) {
                                HttpEventObserver.super.dnsStart(call, domainName);
                            }

                            @Override
                            public void dnsEnd(Call call, String domainName, List inetAddressList) {
                                HttpEventObserver.super.dnsEnd(call, domainName, inetAddressList);
                            }

                            @Override
                            public void requestHeadersStart(Call call) {
                                HttpEventObserver.super.requestHeadersStart(call);
                            }

                            @Override
                            public void requestHeadersEnd(Call call, Request request) {
                                HttpEventObserver.super.requestHeadersEnd(call, request);
                            }

                            @Override
                            public void requestBodyStart(Call call) {
                                HttpEventObserver.super.requestBodyStart(call);
                            }

                            @Override
                            public void requestBodyEnd(Call call, long byteCount) {
                                HttpEventObserver.super.requestBodyEnd(call, byteCount);
                            }

                            @Override
                            public void responseHeadersStart(Call call) {
                                HttpEventObserver.super.responseHeadersStart(call);
                            }

                            @Override
                            public void responseHeadersEnd(Call call, Response response) {
                                HttpEventObserver.super.responseHeadersEnd(call, response);
                            }

                            @Override
                            public void responseBodyStart(Call call) {
                                HttpEventObserver.super.responseBodyStart(call);
                            }

                            @Override
                            public void responseBodyEnd(Call call, long byteCount) {
                                HttpEventObserver.super.responseBodyEnd(call, byteCount);
                            }

                            @Nullable
                            private String getAddress(InetSocketAddress inetSocketAddress) {
                                // Returns the numeric textual form of the resolved address; an
                                // unresolved socket address has no InetAddress and yields null.
                                return inetSocketAddress != null && inetSocketAddress.getAddress() != null
                                        ? inetSocketAddress.getAddress().getHostAddress() : null;
                            }

                            @Nullable
                            private String getAddress(Connection connection) {
                                return connection.route() != null ? getAddress(connection.route().socketAddress()) : null;
                            }

                            @Nullable
                            private String getHost(Call call) {
                                // Null-safe extraction of the request URL host, which is what
                                // AppPingHelper is queried with.
                                return call != null && call.request() != null && call.request().url() != null
                                        ? call.request().url().host() : null;
                            }

                            /**
                             * 在连接池中查找地址为指定IP的连接，
                             * 		并将其noNewStreams的值改为true。表示在该socket上，
                             * 		不能创建新的流。反射失败时清空连接池。
                             * [注意！！！]
                             * 		【RealConnection】属于OkHttp底层类，可能会随OkHttp版本的升级而变化。
                             * @param ipAddress
                             */
                            private void markNoNewStreams(String ipAddress) {
                                // Without the shared client from DnsConfigHelper there is no pool
                                // to inspect, so marking is skipped.
                                OkHttpClient client = DnsConfigHelper.getInstance().getOkHttpClient();
                                if (client == null) {
                                    return;
                                }

                                ConnectionPool pool = client.connectionPool();
                                if (pool == null) {
                                    return;
                                }

                                try {
                                    // The pool's connection deque is private, so it is read
                                    // reflectively. Any failure here, such as a missing field or
                                    // an unexpected type, lands in the catch below.
                                    Field connectionsField = ConnectionPool.class.getDeclaredField("connections");
                                    connectionsField.setAccessible(true);

                                    Deque<RealConnection> connections = (Deque<RealConnection>) connectionsField.get(pool);
                                    // Every pooled connection whose route IP equals the failed IP
                                    // is marked, not only the one this call used, so no socket to
                                    // that address takes new streams.
                                    for (RealConnection connection : connections) {
                                        if (connection == null) {
                                            continue;
                                        }

                                        String address = getAddress(connection);
                                        if (address != null && address.equals(ipAddress)) {
                                            Field noNewStreamsField = RealConnection.class.getDeclaredField("noNewStreams");
                                            noNewStreamsField.setAccessible(true);

                                            // With noNewStreams set, OkHttp places no new
                                            // exchanges on this connection, so a retry opens a new
                                            // socket while streams already running on it can
                                            // finish.
                                            noNewStreamsField.set(connection, true);
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Fallback when reflection fails: evictAll closes the pool's
                                    // idle connections, so a retry is less likely to reuse a
                                    // socket to the same IP.
                                    pool.evictAll();
                                    e.printStackTrace();
                                }

                            }

                        }
                                ;
                    }
                };
                // Registered only after the factory is stored in the field, so abolish has the
                // instance it needs to unregister.
                HttpEventListener.registerObserverFactory(mHttpEventObserverFactory);
                break;
        }
    }

    private boolean isValidStrategy(int strategy) {
        // Only the two declared codes are accepted; 0 and any other value make apply return
        // without changes.
        return strategy == STRATEGY_NORMAL || strategy == STRATEGY_ADAPTION;
    }

}
