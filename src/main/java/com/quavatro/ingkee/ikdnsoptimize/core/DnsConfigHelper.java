/*
 * Keeps the local DNS-optimization switch and the server switch, and loads the server config on
 * one background thread. init stores the client and the UrlFactory. Each time the local switch
 * goes from off to on, or init runs while it is on, loadConfig clears the server switch,
 * increments a generation counter and queues a request. The worker fetches and parses the config
 * and applies strategy, IPv6 settings and host pings only if its generation is still the newest.
 * It then sets the server switch, so a load overtaken by a later one never turns the server switch
 * on.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DNS优化的开关与服务端配置: 本地开关由 {@link #setEnableDNS} 控制, 每次打开时从 UrlFactory 给出的地址拉取配置,
 * 按配置设置策略/IPV6参数并对下发的域名IP测速。
 */
public class DnsConfigHelper {

    private static final String TAG = "DnsConfigHelper";

    private static final DnsConfigHelper sInstance = new DnsConfigHelper();

    /**
     * Config requests and pings run one after another on this thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ik-dns-config");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean mEnableDNS;
    private volatile boolean mEnableFromServer;
    @Nullable
    private volatile OkHttpClient mOkHttpClient;
    @Nullable
    private volatile UrlFactory mUrlFactory;
    /**
     * Incremented only inside loadConfig, which runs under the instance lock, and read without a
     * lock on the worker. For example, two quick loads get 1 and 2; when load 1 finishes,
     * mGeneration is 2, so it is not applied.
     */
    private volatile int mGeneration;

    private DnsConfigHelper() {
    }

    public static DnsConfigHelper getInstance() {
        return sInstance;
    }

    /**
     * 本地开关
     */
    public boolean isEnableDNS() {
        return mEnableDNS;
    }

    /**
     * 服务端开关, false until a config saying so has been loaded and its IPs pinged.
     */
    public boolean enableFromServer() {
        return mEnableFromServer;
    }

    @Nullable
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * The client is used both for loading the config and by the adaption strategy (its pool).
     */
    public synchronized void init(@NonNull OkHttpClient client, @NonNull UrlFactory urlFactory) {
        mOkHttpClient = client;
        mUrlFactory = urlFactory;
        if (mEnableDNS) {
            loadConfig();
        }
    }

    /**
     * Turning the switch on loads the server config anew.
     */
    public synchronized void setEnableDNS(boolean enable) {
        // Only an off-to-on change loads, so setEnableDNS(true) twice loads once; turning off
        // leaves mEnableFromServer as it was.
        boolean turnedOn = enable && !mEnableDNS;
        mEnableDNS = enable;
        if (turnedOn) {
            loadConfig();
        }
    }

    /**
     * Until the config is loaded the server switch counts as off; only the latest load is applied.
     */
    private void loadConfig() {
        // Cleared even when no client or factory is set yet, so the server switch stays off until
        // some load succeeds.
        mEnableFromServer = false;
        final OkHttpClient client = mOkHttpClient;
        final UrlFactory urlFactory = mUrlFactory;
        if (client == null || urlFactory == null) {
            return;
        }
        // The generation is fixed here, before queuing, so a later call made while this task waits
        // gets a higher number.
        final int generation = ++mGeneration;
        mExecutor.execute(() -> {
            // The factory is asked again on the worker for every load, so the URL may differ
            // between loads.
            String url = urlFactory.get();
            if (TextUtils.isEmpty(url)) {
                IKLog.w(TAG, "no connect config url");
                return;
            }
            DnsConfigModel model;
            // try-with-resources closes the response. Any exception, including a JSON parse
            // failure, is logged and ends the load, leaving the server switch off.
            try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                ResponseBody body = response.body();
                // A non-2xx response or a missing body yields no model and is reported as invalid
                // below.
                model = response.isSuccessful() && body != null
                        ? Jsons.parseJson(body.string(), DnsConfigModel.class) : null;
            } catch (Exception e) {
                IKLog.e(TAG, "load connect config failed: " + e);
                return;
            }
            if (model == null || model.dm_error != 0 || model.data == null) {
                IKLog.w(TAG, "invalid connect config from " + url);
                return;
            }
            // Checked before applying anything; apply checks the generation again after pinging,
            // because a newer load may start while the pings run.
            if (generation == mGeneration) {
                apply(model.data, generation);
            }
        });
    }

    private void apply(@NonNull DnsConfig config, int generation) {
        // A config with enable false applies none of its values, and the server switch stays off.
        if (!config.enable) {
            return;
        }
        if (config.strategy != null) {
            DnsStrategyHelper.getInstance().apply(config.strategy);
        }
        if (config.ipv6First != null) {
            InKeDns.setIpv6First(config.ipv6First);
        }
        if (config.ipv6Leeway != null) {
            IPSelectionAlgorithm.setIpv6AcceptableLeeway(config.ipv6Leeway);
        }
        if (config.ipv6LeewayPercent != null) {
            IPSelectionAlgorithm.setIpv6AcceptableLeewayPercent(config.ipv6LeewayPercent);
        }
        // LinkedHashMap keeps the server's host order. For a repeated host, the later list
        // replaces the earlier one, while the host keeps its first position. Entries with no host
        // or no IP list are dropped.
        Map<String, List<String>> hostIps = new LinkedHashMap<>();
        if (config.hosts != null) {
            for (HostIps hostIp : config.hosts) {
                if (hostIp != null && !TextUtils.isEmpty(hostIp.host) && hostIp.ips != null) {
                    hostIps.put(hostIp.host, hostIp.ips);
                }
            }
        }
        // Blocks this worker until every listed IP has been pinged.
        AppPingHelper.getInstance().pingHosts(hostIps);
        // If load 1 is still pinging when load 2 is queued, mGeneration is 2, so load 1 writes
        // false and only load 2 can set true.
        mEnableFromServer = generation == mGeneration;
    }

    /**
     * {"dm_error":0,"data":{"enable":true,"strategy":2,"ipv6_first":true,"ipv6_leeway":25,
     * "ipv6_leeway_percent":0.2,"hosts":[{"host":"a.example","ips":["192.0.2.1","2001:db8::1"]}]}}
     * Absent optional values leave the current setting as it is.
     */
    private static class DnsConfigModel {
        int dm_error;
        DnsConfig data;
    }

    private static class DnsConfig {
        boolean enable;
        /**
         * Boxed types let a missing JSON field arrive as null rather than 0 or false.
         */
        Integer strategy;
        @SerializedName("ipv6_first")
        Boolean ipv6First;
        @SerializedName("ipv6_leeway")
        Long ipv6Leeway;
        @SerializedName("ipv6_leeway_percent")
        Double ipv6LeewayPercent;
        List<HostIps> hosts;
    }

    private static class HostIps {
        String host;
        List<String> ips;
    }
}
