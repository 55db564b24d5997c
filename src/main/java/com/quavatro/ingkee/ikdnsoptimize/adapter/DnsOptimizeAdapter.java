/*
 * Builds the app's OkHttpClient with InKeDns as its resolver and hands that client and the URL
 * factory to DnsConfigHelper. It also installs AppPingHelper's selected-IP test into
 * HttpEventListener. setEnable forwards the local switch, which may start a config load.
 */
package com.quavatro.ingkee.ikdnsoptimize.adapter;

import android.app.Application;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.ikdnsoptimize.core.UrlFactory;
import com.quavatro.ingkee.network.quality.HttpEventListener;

import okhttp3.OkHttpClient;

/**
 * 接入DNS优化: 给OkHttpClient装上 {@link InKeDns}, 配置地址由 urlFactory 提供。
 */
public class DnsOptimizeAdapter {

    private DnsOptimizeAdapter() {
    }

    @NonNull
    public static OkHttpClient build(@NonNull Application application, @NonNull OkHttpClient.Builder builder, @NonNull UrlFactory urlFactory) {
        // The same client is passed to DnsConfigHelper, so the config request itself resolves
        // hosts through InKeDns.
        OkHttpClient client = builder.dns(new InKeDns()).build();
        DnsConfigHelper.getInstance().init(client, urlFactory);
        // network logs say "1" for a connection to the IP selected for its host
        HttpEventListener.setDnsOptimizeFilter(AppPingHelper.getInstance()::isSelectedHostIp);
        return client;
    }

    /**
     * Turning the switch on starts a fresh config load; turning it off changes only the local
     * switch.
     */
    public static void setEnable(boolean enable) {
        DnsConfigHelper.getInstance().setEnableDNS(enable);
    }
}
