/*
 * Runs InKeDns and the DNS optimizer against a local config server that maps test hosts to
 * loopback addresses, using an OkHttp client built by DnsOptimizeAdapter. The tests check four
 * things. Lookups return the ping-chosen IPs in the configured order. Unknown hosts fall back to
 * system DNS. A refused connection drops the IP it used. Network logs mark whether the chosen IP
 * served the call. State lives in the DnsConfigHelper, AppPingHelper and NetworkLogManager
 * singletons, so tests read results back through them.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.network.quality.track.NetworkLogManager;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.ConnectConfigServer;

@RunWith(RobolectricTestRunner.class)
public class InKeDnsTest {

    private static ConnectConfigServer server;
    private static OkHttpClient client;

    /**
     * Config: both.test on this machine's IPv4 and IPv6 loopback, dead.test on two loopback IPs
     * and dead6.test on the IPv6 loopback, where nothing listens; adaption strategy. Loaded and pinged anew for each test.
     */
    @Before
    public void loadConfig() throws Exception {
        if (server == null) {
            server = new ConnectConfigServer(0,
                    "127.0.0.1 both.test\n::1 both.test\n127.0.0.2 dead.test\n127.0.0.3 dead.test # unused\n::1 dead6.test\n", true, 2);
        }
        // The local switch is off while the client is built and on afterwards. The loop then polls
        // every 50 ms, up to 10 s, until the server-side switch has loaded.
        DnsOptimizeAdapter.setEnable(false);
        client = DnsOptimizeAdapter.build(RuntimeEnvironment.getApplication(),
                new OkHttpClient.Builder().eventListenerFactory(HttpEventListener.FACTORY), server::url);
        DnsOptimizeAdapter.setEnable(true);
        for (int i = 0; i < 200 && !DnsConfigHelper.getInstance().enableFromServer(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DnsConfigHelper.getInstance().enableFromServer());
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void lookupReturnsPingSelectedIpsThenSystemDns() throws Exception {
        // The IPv6 record may be absent, in which case only the IPv4 address is expected.
        IPCost ipv4 = AppPingHelper.getInstance().getHostIpv4Records().get("both.test");
        IPCost ipv6 = AppPingHelper.getInstance().getHostIpv6Records().get("both.test");
        assertEquals("127.0.0.1", ipv4.ip);
        // IPv6 first (the server's ipv6_first) when at most 25 ms or 20 % slower than IPv4
        List<InetAddress> expected = new ArrayList<>();
        expected.add(InetAddress.getByName(ipv4.ip));
        if (ipv6 != null) {
            assertEquals("0:0:0:0:0:0:0:1", ipv6.ip);
            // Take IPv4 at 100 ms. IPv6 at 120 ms passes both limits, 125 passes only the 25 ms
            // one, and 126 fails both and is listed second.
            boolean ipv6Accepted = ipv6.cost <= ipv4.cost + 25 || ipv6.cost <= ipv4.cost * 1.2;
            expected.add(ipv6Accepted ? 0 : 1, InetAddress.getByName(ipv6.ip));
        }
        assertEquals(expected, new InKeDns().lookup("both.test"));

        // no record: the system's addresses, IPv6 first
        List<InetAddress> system = new ArrayList<>(Arrays.asList(InetAddress.getAllByName("localhost")));
        // List.sort is stable, so this moves IPv6 addresses first and keeps each family's system
        // order.
        system.sort((a, b) -> Boolean.compare(b instanceof Inet6Address, a instanceof Inet6Address));
        assertEquals(system, new InKeDns().lookup("localhost"));

        // with the local switch off the records are not used
        DnsOptimizeAdapter.setEnable(false);
        try {
            // Without the records both.test goes to system DNS, which does not know it.
            assertThrows(UnknownHostException.class, () -> new InKeDns().lookup("both.test"));
        } finally {
            DnsOptimizeAdapter.setEnable(true);
        }
    }

    @Test
    public void adaptionDropsTheIpOfARefusedCall() throws Exception {
        // Binds a free port and releases it at once, so connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String first = AppPingHelper.getInstance().getHostIpv4Records().get("dead.test").ip;
        // The refusal makes the adaption strategy drop the IP just tried and move the record to
        // the other loopback IP.
        assertEquals(ConnectException.class, call("http://dead.test:" + closedPort + "/").getClass());

        IPCost next = AppPingHelper.getInstance().getHostIpv4Records().get("dead.test");
        assertNotEquals(first, next.ip);
        // The replacement is still a selected IP, and lookup now returns only it.
        assertTrue(AppPingHelper.getInstance().isSelectedHostIp("dead.test", next.ip));
        assertEquals(Arrays.asList(InetAddress.getByName(next.ip)), new InKeDns().lookup("dead.test"));

        // the last IP dropped: the host falls back to system DNS, which does not know it
        call("http://dead.test:" + closedPort + "/");
        // The second refusal drops the last IP and removes the record, so the third call falls to
        // system DNS and fails with UnknownHostException.
        assertNull(AppPingHelper.getInstance().getHostIpv4Records().get("dead.test"));
        assertEquals(UnknownHostException.class, call("http://dead.test:" + closedPort + "/").getClass());

        // an IPv6 record written "::1" is dropped after a refused connection to 0:0:0:0:0:0:0:1
        assertTrue(AppPingHelper.getInstance().isSelectedHostIp("dead6.test", "::1"));
        // The config holds the short form ::1 while the connection used 0:0:0:0:0:0:0:1; the drop
        // still removes the record.
        assertEquals(ConnectException.class, call("http://dead6.test:" + closedPort + "/").getClass());
        assertNull(AppPingHelper.getInstance().getHostIpv6Records().get("dead6.test"));
    }

    @Test
    public void networkLogsSayWhetherTheSelectedIpWasUsed() throws Exception {
        // This local server answers 204 with no body (length -1), and port 0 picks a free port.
        HttpServer web = HttpServer.create(new InetSocketAddress(0), 0);
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        web.start();
        try {
            // Clearing first makes index 0 the both.test call and index 1 the localhost call.
            NetworkLogManager.getInstance().clearNetworkLogModel();
            assertNull(call("http://both.test:" + web.getAddress().getPort() + "/"));
            assertNull(call("http://localhost:" + web.getAddress().getPort() + "/"));
            List<NetworkLogModel> logs = NetworkLogManager.getInstance().getNetworkLogList();
            assertEquals("both.test", logs.get(0).reqHost);
            // dnsOptimize is 1 when the record's IP served the call and 0 when system DNS resolved
            // localhost.
            assertEquals("1", logs.get(0).dnsOptimize);
            assertEquals("0", logs.get(1).dnsOptimize);
        } finally {
            web.stop(0);
        }
    }

    /**
     * Returns the IOException a call throws, or null on success, so tests can assert the failure
     * type; the response is closed to release the connection.
     */
    private static IOException call(String url) {
        try {
            client.newCall(new Request.Builder().url(url).build()).execute().close();
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
