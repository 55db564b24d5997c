/*
 * Times each OkHttp call phase by listening to its events, builds one NetworkLogModel per call and
 * queues it with NetworkLogManager when the call ends or fails. FACTORY creates a fresh listener
 * per call, giving it a numeric id, a start time and the observers made by every registered
 * observer factory. Each event callback stores a System.nanoTime stamp, derives a duration string
 * from earlier stamps and then forwards the same event to the observers. At call end, and on
 * timeout or unknown-host failures, the timings also go to IkNetQualityEvaluator as an RTT report,
 * and the evaluator's current scores are copied into the log. The observer factory list and the
 * DNS optimize filter are static and shared by all listeners.
 */
package com.quavatro.ingkee.network.quality;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.ingkee.network.quality.filter.DnsOptimizeFilter;
import com.quavatro.ingkee.network.quality.observer.HttpEventObserver;
import com.quavatro.ingkee.network.quality.track.NetworkLogManager;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.quavatro.ingkee.network.quality.utils.SysProxyInspectUtils;
import com.quavatro.ingkee.network.quality.utils.XidUtils;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * One instance serves exactly one call, so the timestamps and the log model below hold that call's
 * state only and are never reset.
 */
public class HttpEventListener extends EventListener {
    public static final String TAG = "NetworkQuality";
    /**
     * Divisor for nanoTime differences; being a double, the division keeps fractions of a
     * millisecond.
     */
    private static final double NANOS_PER_MILLI = 1000000.0;
    /**
     * Three decimals, so 12,345,678 ns is written as "12.346".
     */
    private static final String MILLIS_FORMAT = "%.3f";

    /**
     * Built in FACTORY.create from the registered factories; every event is forwarded to these in
     * list order after this class has recorded it.
     */
    private ArrayList<HttpEventObserver> mObservers;
    /**
     * Filled in field by field as events arrive, then handed to NetworkLogManager in callEnd or
     * callFailed.
     */
    private NetworkLogModel networkLogModel;
    /**
     * These codes go into respCode as decimal strings. They start at 1001, above any three-digit
     * HTTP status, so a failure code and a real status share one field.
     */
    private static final int REQ_CANCEL_EXCEPTION = 1001;           //请求被主动取消
    private static final int SOCKET_EXCEPTION = 1002;               //通信服务异常
    private static final int SOCKET_TIMEOUT_EXCEPTION = 1003;       //通讯超时
    private static final int UNKNOWN_HOST_EXCEPTION = 1004;         //dns预解析异常
    private static final int PROTOCOL_EXCEPTION = 1005;             //不允许使用重定向协议
    private static final int PORT_UNREACHABLE_EXCEPTION = 1006;     //请求port不可达
    private static final int NOROUTE_TO_HOST_EXCEPTION = 1007;      //请求host 网络不可达
    private static final int MALFORMED_URL_EXCEPTION = 1008;        //请求url解析异常
    private static final int HTTP_RETRY_EXCEPTION = 1009;           //无法重定向请求
    private static final int CONNECT_EXCEPTION = 1010;              //服务器连接异常
    private static final int BIND_EXCEPTION = 1011;                 //没有可用的ip/port进行绑定
    private static final int INVALID_RESPONSE_EXCEPTION = 1012;     //返回的内容不符合该api要求
    private static final int PERMISSION_DENIED_EXCEPTION = 1013;    //访问需要权限的网络接口却没有权限

    private final long callId;
    /**
     * All the times below are System.nanoTime readings and only their differences mean anything.
     * Each stays 0 until its event fires, so a difference with an event that never happened is not
     * a real duration.
     */
    private long callStartTime;
    private long dnsStartTime;
    private long dnsEndTime;
    private long connectstartTime;
    private long connectEndTime;
    private long connectFailedTime;
    private long secureConnectstartTime;
    private long secureConnectEndTime;
    private long connectionAcquiredTime;
    private long connectionReleasedTime;
    private long requestHeadersStartTime;
    private long requestHeadersEndTime;
    private long requestBodyStartTime;
    private long requestBodyEndTime;
    private long responseHeadersStartTime;
    private long responseHeadersEndTime;
    private long responseBodyStartTime;
    private long responseBodyEndTime;
    private long callEndTime;
    private long callFailedTime;
    private long fetchStartTime;
    /**
     * Set only by connectStart, so true means the call opened a new connection and false means it
     * reused a pooled one.
     */
    private boolean connUnReused;
    /**
     * Parsed once from the request URL; initRequest reads host, path and scheme from it and
     * responseHeadersEnd reads its "xid" query parameter.
     */
    private Uri uri;

    /**
     * Hands each call its own listener. The observer list is built at creation, so factories
     * registered later only affect calls created afterwards.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // Ids start at 1 and getAndIncrement gives each call a distinct id even when calls are
        // created on several threads.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(@NonNull Call call) {
            // Invoked once for every call the factory creates.
            NetworkLogManager.getInstance().startForeBackgroundReport();
            long callId = nextCallId.getAndIncrement();
            ArrayList<HttpEventObserver> observers = new ArrayList<>();
            // Null factories are skipped and factories that return null for this call add nothing,
            // so the list holds only non-null observers.
            for (HttpEventObserver.Factory factory : HttpEventListener.sObserverFactories) {
                HttpEventObserver observer = factory == null ? null : factory.create(call);
                if (observer != null) {
                    observers.add(observer);
                }
            }
            // The creation time is passed in as fetchStartTime, taken before callStart fires.
            return new HttpEventListener(callId, call.request().url(), System.nanoTime(), observers);
        }
    };

    public HttpEventListener(final long callId, HttpUrl httpUrl, long startTime, ArrayList<HttpEventObserver> observers) {
        this.callId = callId;
        this.fetchStartTime = startTime;
        this.networkLogModel = new NetworkLogModel();
        // Must be set before initRequest, which reads host, path and scheme from it.
        this.uri = Uri.parse(httpUrl.toString());
        this.mObservers = observers;
        initRequest();
    }

    /**
     * Maps a failure to one of the codes above and writes it to respCode. If nothing matches,
     * respCode keeps whatever it held before, for example a status written by responseHeadersEnd.
     */
    private void getExceptionCode(IOException e) {
        // Order matters: ConnectException, BindException, NoRouteToHostException and
        // PortUnreachableException all extend SocketException. They must be tested before the
        // generic SocketException branch, or they would all be reported as 1002.
        if (e instanceof ConnectException) {
            networkLogModel.respCode = String.valueOf(CONNECT_EXCEPTION);
        } else if (e instanceof SocketTimeoutException) {
            networkLogModel.respCode = String.valueOf(SOCKET_TIMEOUT_EXCEPTION);
        } else if (e instanceof UnknownHostException) {
            networkLogModel.respCode = String.valueOf(UNKNOWN_HOST_EXCEPTION);
        } else if (e instanceof ProtocolException) {
            networkLogModel.respCode = String.valueOf(PROTOCOL_EXCEPTION);
        } else if (e instanceof PortUnreachableException) {
            networkLogModel.respCode = String.valueOf(PORT_UNREACHABLE_EXCEPTION);
        } else if (e instanceof NoRouteToHostException) {
            networkLogModel.respCode = String.valueOf(NOROUTE_TO_HOST_EXCEPTION);
        } else if (e instanceof MalformedURLException) {
            networkLogModel.respCode = String.valueOf(MALFORMED_URL_EXCEPTION);
        } else if (e instanceof HttpRetryException) {
            networkLogModel.respCode = String.valueOf(HTTP_RETRY_EXCEPTION);
        } else if (e instanceof BindException) {
            networkLogModel.respCode = String.valueOf(BIND_EXCEPTION);
        } else if (e instanceof SocketException) {
            networkLogModel.respCode = String.valueOf(SOCKET_EXCEPTION);
        } else if (e != null) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message) && message.contains("Canceled")) {
                networkLogModel.respCode = String.valueOf(REQ_CANCEL_EXCEPTION);
            } else if (!TextUtils.isEmpty(message) && message.contains("Invalid Response")) {
                networkLogModel.respCode = String.valueOf(INVALID_RESPONSE_EXCEPTION);
            } else if (!TextUtils.isEmpty(message) && message.contains("Permission Denied Response")) {
                networkLogModel.respCode = String.valueOf(PERMISSION_DENIED_EXCEPTION);
            }
        }
    }

    private void initRequest() {
        // Wall-clock milliseconds, unlike the nanoTime fields, so it can be logged as a point in
        // time.
        networkLogModel.fetchStart = String.valueOf(System.currentTimeMillis());
        networkLogModel.reqHost = uri.getHost();
        networkLogModel.reqPath = uri.getPath();
        networkLogModel.reqScheme = uri.getScheme();
    }

    private void recordEventLog(String logTag) {
        if (logTag.equalsIgnoreCase("callEnd") || logTag.equalsIgnoreCase("callFailed")) {
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            if (trackerConfig != null && trackerConfig.isDebuggable()) {
                String info = "Network info: " + networkLogModel.toString();
            }
        }
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        // Baseline for total, task and waitTime; if this event never fired the value stays 0 and
        // those differences become meaningless.
        callStartTime = System.nanoTime();
        networkLogModel.reqMethod = call.request().method();
        recordEventLog("callStart");

        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.callStart(call);
            }
        }
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        callEndTime = System.nanoTime();
        // cost measures the network part of the call. A new connection is timed from DNS start
        // when a DNS duration was recorded, otherwise from connect start. A reused connection is
        // timed from the start of the request headers.
        if (connUnReused) {
            if (!TextUtils.isEmpty(networkLogModel.dns)) {
                networkLogModel.cost = String.valueOf((callEndTime - dnsStartTime) / NANOS_PER_MILLI);
            } else {
                networkLogModel.cost = String.valueOf((callEndTime - connectstartTime) / NANOS_PER_MILLI);
            }
        } else {
            networkLogModel.cost = String.valueOf((callEndTime - requestHeadersStartTime) / NANOS_PER_MILLI);
        }
        networkLogModel.ucost = networkLogModel.cost;
        // total covers the whole call. For example, callStart at 0 ns and callEnd at 250,000,000
        // ns give "250.0", which String.valueOf writes without fixed decimals.
        networkLogModel.total = String.valueOf((callEndTime - callStartTime) / NANOS_PER_MILLI);
        try {
            // respCode is null when no response headers arrived, and parseInt then throws. The
            // empty catch below skips the RTT report, while the scores and the log are still
            // written afterwards.
            int statusCode = Integer.parseInt(networkLogModel.respCode);
            // 4xx responses are left out of the RTT report; every other parsed code, including
            // failure codes and 5xx, is reported.
            if (statusCode < 400 || statusCode >= 500) {
                // respSize comes from Content-Length and is null when that header is absent.
                // parseLong then throws and no report is sent for this call.
                long respSize = Long.parseLong(networkLogModel.respSize);
                double kbSize = respSize / 1024.0;
                // Time to first response byte: from request headers start to response headers end.
                double firstByteTime = (responseHeadersEndTime - requestHeadersStartTime) / NANOS_PER_MILLI;
                // Time spent before the request that was not DNS or connecting. For example,
                // headers start at 100 ms after call start, DNS took 20 ms and connect took 50 ms,
                // so waitTime = 100 - 20 - 50 = 30 ms. On a reused connection both subtracted
                // spans are 0.
                double waitTime = (requestHeadersStartTime - callStartTime - (dnsEndTime - dnsStartTime) - (connectEndTime - connectstartTime)) / NANOS_PER_MILLI;
                HttpRttReport report = new HttpRttReport(firstByteTime, kbSize, waitTime);
                report.statusCode = statusCode;
                IkNetQualityEvaluator.getInstance().updateRttReport(report);
            }
        } catch (Exception e) {
        }
        // Read after any updateRttReport above, so the logged scores already include this call.
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        networkLogModel.netStatus = netQuality.getNetQualityString();
        networkLogModel.delayScore = String.valueOf(netQuality.delayScore);
        networkLogModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        recordEventLog("callEnd");
        // Requests to this exact path are never queued with NetworkLogManager; observers are still
        // notified below.
        if (!TextUtils.equals(networkLogModel.reqPath, "/log/upload")) {
            NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
        }
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.callEnd(call);
            }
        }
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        // Runs before the timings so respCode already holds the failure code when it is parsed
        // below.
        getExceptionCode(ioe);
        callFailedTime = System.nanoTime();
        if (connUnReused) {
            if (!TextUtils.isEmpty(networkLogModel.dns)) {
                networkLogModel.cost = String.valueOf((callFailedTime - dnsStartTime) / NANOS_PER_MILLI);
            } else {
                networkLogModel.cost = String.valueOf((callFailedTime - connectstartTime) / NANOS_PER_MILLI);
            }
        } else {
            // A call that failed before its request headers, e.g. on a failed lookup, is timed
            // from call start.
            long costStartTime = requestHeadersStartTime != 0 ? requestHeadersStartTime : callStartTime;
            networkLogModel.cost = String.valueOf((callFailedTime - costStartTime) / NANOS_PER_MILLI);
        }
        networkLogModel.ucost = networkLogModel.cost;
        networkLogModel.total = String.valueOf((callFailedTime - callStartTime) / NANOS_PER_MILLI);
        try {
            int statusCode = Integer.parseInt(networkLogModel.respCode);
            // Only timeouts and unknown hosts feed the evaluator on failure. No response headers
            // arrived, so a fixed first-byte value is passed instead of a measured one, and a
            // respSize that was never set counts as 0.
            if (statusCode == SOCKET_TIMEOUT_EXCEPTION || statusCode == UNKNOWN_HOST_EXCEPTION) {
                long respSize = TextUtils.isEmpty(networkLogModel.respSize) ? 0 : Long.parseLong(networkLogModel.respSize);
                double kbSize = respSize / 1024.0;
                double waitTime = (requestHeadersStartTime - callStartTime - (dnsEndTime - dnsStartTime) - (connectEndTime - connectstartTime)) / NANOS_PER_MILLI;
                HttpRttReport report = new HttpRttReport(10000.0, kbSize, waitTime);
                report.statusCode = statusCode;
                IkNetQualityEvaluator.getInstance().updateRttReport(report);
            }
        } catch (Exception e) {
        }
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        networkLogModel.netStatus = netQuality.getNetQualityString();
        networkLogModel.delayScore = String.valueOf(netQuality.delayScore);
        networkLogModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        recordEventLog("callFailed");
        if (!TextUtils.equals(networkLogModel.reqPath, "/log/upload")) {
            NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
        }
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.callFailed(call, ioe);
            }
        }
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // Connect span start; also the cost base for a new connection when no DNS lookup was
        // recorded.
        connectstartTime = System.nanoTime();
        // dnsStart sets task unconditionally, so this branch applies only when no DNS lookup ran
        // before connecting, for example when the host was already an IP.
        if (TextUtils.isEmpty(networkLogModel.task)) {
            networkLogModel.task = safeConvertCost(connectstartTime - callStartTime);
        }
        // Marks the call as using a new connection for cost in callEnd and callFailed and for
        // block in requestHeadersStart.
        connUnReused = true;
        networkLogModel.conReused = "0";
        recordEventLog("connectStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.connectStart(call, inetSocketAddress, proxy);
            }
        }
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndTime = System.nanoTime();
        // If a route is retried, this overwrites the previous connect duration, measured from the
        // latest connectStart.
        networkLogModel.connect = safeConvertCost(connectEndTime - connectstartTime);
        recordEventLog("connectEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.connectEnd(call, inetSocketAddress, proxy, protocol);
            }
        }
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A later successful response overwrites this code in responseHeadersEnd, so a recovered
        // call is logged with its HTTP status.
        getExceptionCode(ioe);
        connectFailedTime = System.nanoTime();
        // Records how long the failed attempt took, in the same field a successful connect would
        // fill.
        networkLogModel.connect = safeConvertCost(connectFailedTime - connectstartTime);
        recordEventLog("connectFailed");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            }
        }
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        connectionAcquiredTime = System.nanoTime();

        try {
            // Any exception here, such as a null socket or address, is caught and printed. ip and
            // dnsOptimize then stay unset, and the protocol, proxy and TLS fields below are still
            // filled.
            InetSocketAddress socketAddress = (InetSocketAddress) connection.socket().getRemoteSocketAddress();
            networkLogModel.ip = socketAddress.getAddress().getHostAddress();
            // "-1": no filter set, "1": the filter accepts host and ip, "0": otherwise
            networkLogModel.dnsOptimize = sDnsOptimizeFilter == null?
                    "-1" :
                    (TextUtils.isEmpty(networkLogModel.reqHost) ||
                            TextUtils.isEmpty(networkLogModel.ip) ||
                            !sDnsOptimizeFilter.filtrate(networkLogModel.reqHost, networkLogModel.ip)) ?
                    "0" :
                    "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written outside the try block above, so it does not depend on the socket address lookup.
        networkLogModel.netProtocolName = connection.protocol().toString();
        Handshake handshake = connection.handshake();
        // Read at the moment the connection is acquired, not when the call starts.
        networkLogModel.sysProxy = SysProxyInspectUtils.getProxyStatusDescription();
        Route route = connection.route();
        Proxy proxy = route == null ? null : route.proxy();
        // "custom" when no route or proxy is known, "no" for a direct connection and "yes" for any
        // other proxy type.
        networkLogModel.reqProxy = proxy == null ? "custom" : (proxy.type() == Proxy.Type.DIRECT ? "no" : "yes");

        // OkHttp gives no handshake for plaintext connections, so the TLS fields stay unset for
        // http requests.
        if (handshake != null) {
            networkLogModel.tlsProtocolVersion = handshake.tlsVersion().javaName();
            List<Certificate> certificates = handshake.peerCertificates();
            if (certificates != null && !certificates.isEmpty()) {
                // Only the first peer certificate is read, and only when it is an X.509
                // certificate; null issuer or subject names become empty strings.
                Certificate certificate = certificates.get(0);
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    Principal issuer = x509Certificate.getIssuerDN();
                    Principal subject = x509Certificate.getSubjectDN();
                    networkLogModel.peerCertIssuer = issuer == null ? "" : issuer.getName();
                    networkLogModel.peerCertSubject = subject == null ? "" : subject.getName();
                }
            }
        }
        recordEventLog("connectionAcquired");

        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.connectionAcquired(call, connection);
            }
        }
    }

    @Override
    public void connectionReleased(@NonNull Call call, @NonNull Connection connection) {
        super.connectionReleased(call, connection);
        connectionReleasedTime = System.nanoTime();
        recordEventLog("connectionReleased");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.connectionReleased(call, connection);
            }
        }
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        dnsStartTime = System.nanoTime();
        // task is the delay from call start to the first network step; a DNS lookup always defines
        // it and overrides the later fallbacks.
        networkLogModel.task = safeConvertCost(dnsStartTime - callStartTime);
        recordEventLog("dnsStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.dnsStart(call, domainName);
            }
        }
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @Nullable List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsEndTime = System.nanoTime();
        // A non-empty dns value is what makes callEnd and callFailed time a new connection from
        // DNS start.
        networkLogModel.dns = safeConvertCost(dnsEndTime - dnsStartTime);
        recordEventLog("dnsEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.dnsEnd(call, domainName, inetAddressList);
            }
        }
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartTime = System.nanoTime();
        // block is the gap between connection setup and sending headers, and only a call that
        // opened its own connection records it.
        if (connUnReused) {
            networkLogModel.block = safeConvertCost(requestHeadersStartTime - connectEndTime);
        }
        // Last fallback for task, reached on a reused connection where neither DNS nor connect
        // fired.
        if (TextUtils.isEmpty(networkLogModel.task)) {
            networkLogModel.task = safeConvertCost(requestHeadersStartTime - callStartTime);
        }
        // Wall-clock milliseconds, next to reqTime and respTime written from the response.
        networkLogModel.reqStart = String.valueOf(System.currentTimeMillis());
        recordEventLog("requestHeadersStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.requestHeadersStart(call);
            }
        }
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndTime = System.nanoTime();
        recordEventLog("requestHeadersEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.requestHeadersEnd(call, request);
            }
        }
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        super.responseHeadersStart(call);
        responseHeadersStartTime = System.nanoTime();
        recordEventLog("responseHeadersStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.responseHeadersStart(call);
            }
        }
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        responseHeadersEndTime = System.nanoTime();
        // Both values are OkHttp's wall-clock millisecond timestamps for when the request was sent
        // and the response headers received.
        long sentAt = response.sentRequestAtMillis();
        long receiveAt = response.receivedResponseAtMillis();

        networkLogModel.reqTime = String.valueOf(sentAt);
        networkLogModel.respTime = String.valueOf(receiveAt);
        // Replaces any failure code an earlier connectFailed wrote, so the final respCode is the
        // HTTP status.
        networkLogModel.respCode = String.valueOf(response.code());
        Headers headers = response.headers();
        if (headers != null) {
            // Null when the header is missing, which later stops the RTT report in callEnd.
            networkLogModel.respSize = headers.get("Content-Length");
        } else {
            networkLogModel.respSize = "";
        }

        try {
            // Stays empty when no tracker config is set.
            String queryUid = "";
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            if (trackerConfig != null) {
                queryUid = trackerConfig.getUid();
            }
            String queryXid = uri.getQueryParameter("xid");
            // Built from the request path, the user id, the request's own "xid" query parameter
            // (null if absent) and the send time. A failure only leaves exid unset.
            networkLogModel.exid = XidUtils.genXid(uri.getPath(), queryUid, queryXid, String.valueOf(sentAt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        recordEventLog("responseHeadersEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.responseHeadersEnd(call, response);
            }
        }
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        responseBodyStartTime = System.nanoTime();
        recordEventLog("responseBodyStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.responseBodyStart(call);
            }
        }
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        responseBodyEndTime = System.nanoTime();
        // resCost runs from response headers start to body end. req runs from request headers
        // start to body end, so it covers sending, waiting and receiving.
        networkLogModel.resCost = safeConvertCost(responseBodyEndTime - responseHeadersStartTime);
        networkLogModel.req = safeConvertCost(responseBodyEndTime - requestHeadersStartTime);
        // byteCount is OkHttp's count of body bytes read, separate from the Content-Length value
        // kept in respSize.
        networkLogModel.totalBytesReceived = String.valueOf(byteCount);
        recordEventLog("responseBodyEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.responseBodyEnd(call, byteCount);
            }
        }
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        super.requestBodyStart(call);
        requestBodyStartTime = System.nanoTime();
        recordEventLog("requestBodyStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.requestBodyStart(call);
            }
        }
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestBodyEndTime = System.nanoTime();
        // Measured from request headers start, so it includes header writing as well as the body.
        networkLogModel.reqCost = safeConvertCost(requestBodyEndTime - requestHeadersStartTime);
        networkLogModel.totalBytesSent = String.valueOf(byteCount);
        recordEventLog("requestBodyEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.requestBodyEnd(call, byteCount);
            }
        }
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        super.secureConnectStart(call);
        secureConnectstartTime = System.nanoTime();
        recordEventLog("secureConnectStart");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.secureConnectStart(call);
            }
        }
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        secureConnectEndTime = System.nanoTime();
        // Left unset when no TLS handshake starts.
        networkLogModel.secureConnect = safeConvertCost(secureConnectEndTime - secureConnectstartTime);
        recordEventLog("secureConnectEnd");
        if (mObservers != null) {
            for (HttpEventObserver observer : mObservers) {
                if (observer == null) {
                    return;
                }
                observer.secureConnectEnd(call, handshake);
            }
        }
    }

    /**
     * A copy-on-write list: FACTORY.create iterates a snapshot, so register and unregister can run
     * while calls are being created without a concurrent modification error. Though declared after
     * FACTORY, it is initialized before any create call runs.
     */
    private static CopyOnWriteArrayList<HttpEventObserver.Factory> sObserverFactories = new CopyOnWriteArrayList<>();

    /**
     * Takes effect only for calls created afterwards, because observers are chosen once per call
     * in FACTORY.create.
     */
    public static void registerObserverFactory(@NonNull HttpEventObserver.Factory factory) {
        sObserverFactories.add(factory);
    }

    public static void unregisterObserverFactory(@NonNull HttpEventObserver.Factory factory) {
        sObserverFactories.remove(factory);
    }

    /**
     * Converts a nanoTime difference to a millisecond string with three decimals, e.g. 1,500,000
     * ns gives "1.500". The fixed locale keeps the format independent of the device default, and
     * "0" is returned if formatting throws.
     */
    private String safeConvertCost(long delay) {
        try {
            return String.format(Locale.CHINA, MILLIS_FORMAT, delay / NANOS_PER_MILLI);
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Shared by all listeners and read in connectionAcquired to decide the dnsOptimize field.
     */
    private static DnsOptimizeFilter sDnsOptimizeFilter;

    /**
     * Passing null clears the filter, after which new connections log dnsOptimize as "-1".
     */
    public static void setDnsOptimizeFilter(@Nullable DnsOptimizeFilter dnsOptimizeFilter) {
        sDnsOptimizeFilter = dnsOptimizeFilter;
    }
}
