/*
 * Starts three stub servers on fixed ports in @BeforeClass, before Robolectric creates the
 * configured IngkeeApplication for the test, so the app's startup requests reach them. The single
 * test then reads the state each bootstrap step left in the singletons and prints one line per
 * step. The service-info stub is handed the other two stubs' URLs, so it must be started last. The
 * test polls until the app has fetched service info and the server-side DNS switch is on, then
 * resolves every known host through the client's Dns.
 */
package com.quavatro.ingkee.app;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsStrategyHelper;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.wellara.core.network.IKNetworkManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import stubs.ConnectConfigServer;
import stubs.LogUploadServer;
import stubs.ServiceInfoServer;

/**
 * The app's start (README): runs the stub servers, boots IngkeeApplication under Robolectric and
 * prints what each step produced. Ports are fixed: service info 18610 (the manifest's production
 * host), log upload 18620 and connect config 18621 (the preset service info in src/main/assets).
 * Settings: -Dserviceinfo.data, -Dconnectconfig.hosts (hosts file served as DNS records,
 * stubs/data/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IngkeeApplication.class)
public class AppStartMain {

    private static LogUploadServer logUpload;
    private static ConnectConfigServer connectConfig;
    private static ServiceInfoServer serviceInfo;

    @BeforeClass
    public static void startStubs() throws Exception {
        logUpload = new LogUploadServer(18620, null);
        // Reads the whole hosts file as UTF-8, from -Dconnectconfig.hosts or a path relative to
        // the working directory. A missing file throws and stops the stubs from starting.
        String hosts = new String(Files.readAllBytes(Paths.get(System.getProperty("connectconfig.hosts", "stubs/data/hosts"))),
                StandardCharsets.UTF_8);
        connectConfig = new ConnectConfigServer(18621, hosts, true,
                DnsStrategyHelper.STRATEGY_ADAPTION);
        // These two URLs are handed to the service-info stub together with its data file, which
        // ties the service-info answer to the other two stubs.
        Map<String, String> vars = new HashMap<>();
        vars.put("log_upload", logUpload.url());
        vars.put("connect_config", connectConfig.url());
        serviceInfo = new ServiceInfoServer(18610,
                Paths.get(System.getProperty("serviceinfo.data", "stubs/data/service-info.json")), vars);
    }

    @AfterClass
    public static void stopStubs() {
        // Closes in the reverse of the start order.
        serviceInfo.close();
        connectConfig.close();
        logUpload.close();
    }

    private static void print(String step, Object produced) {
        System.out.println(step + ": " + produced);
    }

    @Test
    public void start() throws Exception {
        print("IKEnv.init", "env=" + IKEnv.getCurrentEnv().getName() + ", service-info host=" + IKEnv.getCurrentServiceInfoHost());
        print("AtomInit.initAtom", AtomManager.getInstance().getAtomModel());
        print("ServiceInfoInit.initServiceInfo", "CONNECT_CONFIG_REFRESH=" + ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH"));
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        // Prints a readable name when the factory is HttpEventListener.FACTORY, rather than the
        // object's default toString.
        print("HttpClientInit.initNetwork", "interceptors=" + client.interceptors() + ", dns=" + client.dns()
                + ", event listener factory=" + (client.eventListenerFactory() == HttpEventListener.FACTORY
                ? "HttpEventListener.FACTORY" : client.eventListenerFactory()));
        print("TrackerInit.initTracker", "upload url=" + Trackers.getInstance().getTrackerConfig().getUploadUrl());
        print("AutoTrackInit.initAutoTrack2", "biz=" + AppIdMeta.obtainFrom(RuntimeEnvironment.getApplication()).appName);

        // Polls up to 100 times at 100 ms, about 10 s in all. It waits for at least one
        // service-info request and the server-side DNS switch; on timeout it goes on and prints
        // whatever state there is.
        for (int i = 0; i < 100 && (serviceInfo.requests.get() == 0 || !DnsConfigHelper.getInstance().enableFromServer()); i++) {
            Thread.sleep(100);
        }
        print("ServiceInfoInit.enableRefresh", "service-info requests=" + serviceInfo.requests.get()
                + ", CLIENT_LOG_UPLOAD=" + ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));
        print("HttpClientInit.enableDns", "enabled=" + DnsConfigHelper.getInstance().isEnableDNS()
                + ", server enabled=" + DnsConfigHelper.getInstance().enableFromServer());
        // The TreeSet merges the IPv4 and IPv6 host keys, so each host is looked up once and in
        // sorted order.
        Set<String> hosts = new TreeSet<>(AppPingHelper.getInstance().getHostIpv4Records().keySet());
        hosts.addAll(AppPingHelper.getInstance().getHostIpv6Records().keySet());
        for (String host : hosts) {
            // Dns.lookup may throw UnknownHostException, which would end the test at this host.
            print("  lookup " + host, client.dns().lookup(host));
        }
        print("TrackerInit.enableTracker", "tracker config=" + Trackers.getInstance().getTrackerConfig().getClass().getName());
        // Quotes the values so that empty strings show in the output.
        print("AtomInit.initSmidAndOaid2", "smid='" + AtomManager.getInstance().getAtomModel().getSmid()
                + "', oaid='" + AtomManager.getInstance().getAtomModel().getOaid() + "' (no device-id SDK here)");
    }
}
