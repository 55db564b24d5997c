/*
 * Boots IngkeeApplication under Robolectric and checks that startup filled the atom model, service
 * info, tracker config and DNS switch. It then checks that the app's OkHttpClient has exactly one
 * sign interceptor, HttpEventListener.FACTORY and an InKeDns resolver. Wrapping that client again
 * with HttpClientInit.wrapClient must change nothing, while wrapping a bare client must add all
 * three parts.
 */
package com.quavatro.ingkee.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.wellara.core.network.IKNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.bootstrap.HttpClientInit;
import app.bootstrap.TrackerInit;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = IngkeeApplication.class)
public class AppStartTest {

    /**
     * Counts by instanceof, so subclasses count too. A complete client must have exactly one.
     */
    private static int signInterceptors(OkHttpClient client) {
        int count = 0;
        for (Interceptor interceptor : client.interceptors()) {
            count += interceptor instanceof IKSecureSignInterceptor ? 1 : 0;
        }
        return count;
    }

    private static void assertComplete(OkHttpClient client) {
        assertEquals(1, signInterceptors(client));
        assertSame(HttpEventListener.FACTORY, client.eventListenerFactory());
        assertTrue(client.dns() instanceof InKeDns);
    }

    @Test
    public void startBuildsTheClientAndWrapAddsNothingTwice() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IngkeeApplication);
        assertFalse(AtomManager.getInstance().getAtomModel().getAppId().isEmpty());
        assertFalse(ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH").isEmpty());
        assertSame(TrackerInit.trackerConfig, Trackers.getInstance().getTrackerConfig());
        assertTrue(DnsConfigHelper.getInstance().isEnableDNS());

        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        assertComplete(client);
        // Wraps the client the app already built, which must not gain a second sign interceptor.
        OkHttpClient wrapped = HttpClientInit.wrapClient(client, app);
        assertComplete(wrapped);
        // Equal lists show that no interceptor was added or reordered, and the same Dns instance
        // was kept.
        assertEquals(client.interceptors(), wrapped.interceptors());
        assertSame(client.dns(), wrapped.dns());

        // a client without them gets all three
        assertComplete(HttpClientInit.wrapClient(new OkHttpClient(), app));
    }
}
