/*
 * Builds or adapts the OkHttp client that IKNetworkManager uses. initNetwork switches DNS
 * optimization off, then either builds a new client or fills in an existing client's missing
 * hooks. The hooks are signing, timeouts, a disk cache and network-quality events. Both paths end
 * in DnsOptimizeAdapter, which gets a supplier for the CONNECT_CONFIG_REFRESH service URL.
 * enableDns turns the optimization back on later.
 */
package app.bootstrap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellara.core.network.IKNetworkManager;

import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientInit {

    @NonNull
    public static okhttp3.OkHttpClient createHttpClient(@NonNull Context app) {
        // Falls back to the files directory when getCacheDir returns null, so the cache still gets
        // a directory.
        File cacheDir = app.getCacheDir();
        if (cacheDir == null) {
            cacheDir = app.getFilesDir();
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes, the upper bound for the HTTP response cache.
        final long DEFAULT_CACHE_SIZE_IN_BYTES = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new IKSecureSignInterceptor(app))
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir.getAbsoluteFile(), DEFAULT_CACHE_SIZE_IN_BYTES))
                .eventListenerFactory(HttpEventListener.FACTORY);

        // The cast requires the context to be an Application; any other Context type makes this
        // throw ClassCastException.
        return DnsOptimizeAdapter.build((android.app.Application) app, builder, HttpClientInit::getConnectConfigUrl);
    }

    public static String getConnectConfigUrl() {
        return ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH");
    }

    public static void initNetwork(@NonNull Context context) {
        // The optimization starts off here and stays off until enableDns or setDnsEnabled(true) is
        // called.
        setDnsEnabled(false);
        okhttp3.OkHttpClient client = IKNetworkManager.getInstance().getClient();
        if (client == null) {
            client = createHttpClient(context);
        } else {
            client = wrapClient(client, context);
        }
        IKNetworkManager.getInstance().init(client);
    }

    @NonNull
    public static OkHttpClient wrapClient(@NonNull OkHttpClient client, @NonNull Context context) {
        // Each check below inspects the incoming client, so wrapping a client twice does not add a
        // second signer or a second DNS layer.
        boolean hasSignInterceptor = false;
        List<Interceptor> interceptors = client.interceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor instanceof IKSecureSignInterceptor) {
                    hasSignInterceptor = true;
                    break;
                }
            }
        }

        boolean hasMetricsEventListener = false;
        EventListener.Factory factory = client.eventListenerFactory();
        if (HttpEventListener.FACTORY.equals(factory)) {
            hasMetricsEventListener = true;
        }

        boolean hasDns = false;
        Dns dns = client.dns();
        if (dns instanceof InKeDns) {
            hasDns = true;
        }
        okhttp3.OkHttpClient.Builder builder = client.newBuilder();

        if (!hasSignInterceptor) {
            builder.addInterceptor(new IKSecureSignInterceptor(context));
        }

        // Setting the factory replaces whatever listener factory the client had rather than adding
        // to it.
        if (!hasMetricsEventListener) {
            builder.eventListenerFactory(HttpEventListener.FACTORY);
        }
        // A client already using InKeDns counts as adapted and is built as is, skipping
        // DnsOptimizeAdapter.
        if (hasDns) {
            return builder.build();
        }
        return DnsOptimizeAdapter.build((android.app.Application) context, builder, HttpClientInit::getConnectConfigRefreshUrl);
    }

    public static String getConnectConfigRefreshUrl() {
        return ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH");
    }

    public static void setDnsEnabled(boolean enabled) {
        DnsOptimizeAdapter.setEnable(enabled);
    }

    public static void enableDns() {
        setDnsEnabled(true);
    }

}
