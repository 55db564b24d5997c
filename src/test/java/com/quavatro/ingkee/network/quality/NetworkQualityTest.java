/*
 * Follows the network-quality pipeline. An OkHttpClient with HttpEventListener.FACTORY records
 * every call in NetworkLogManager, and each call is also scored through IkNetQualityEvaluator. The
 * buffered records go out as a single "moni_network" tracker event to a stub upload server, either
 * when thirty have built up or when the app moves to the background. setUp starts a local server
 * that always answers with the 2-byte body "ok", points Trackers at the stub uploader and empties
 * the shared log buffer, so each test starts from zero records.
 */
package com.quavatro.ingkee.network.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.ingkee.network.quality.track.NetworkLogManager;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.quavatro.ingkee.tracker.Trackers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import analytics.TrackerConfigImpl;
import appstate.AppStateMonitor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.LogUploadServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkQualityTest {

    private HttpServer server;
    private LogUploadServer logServer;
    private String url;
    /**
     * Only the event-listener factory is installed, so the records reflect the bare call.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(HttpEventListener.FACTORY).build();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // A declared length of 2 matches "ok" and is the respSize the log must report.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/live/list?xid=x1";
        logServer = new LogUploadServer(0, null);
        Trackers.getInstance().init(RuntimeEnvironment.getApplication(), new TrackerConfigImpl(logServer.url()));
        Trackers.getInstance().setEnable(true);
        // NetworkLogManager is a singleton that outlives a test, so records from earlier tests
        // must be removed here.
        NetworkLogManager.getInstance().clearNetworkLogModel();
    }

    @After
    public void tearDown() {
        Trackers.getInstance().setEnable(false);
        server.stop(0);
        logServer.close();
    }

    private void call() throws Exception {
        client.newCall(new Request.Builder().url(url).build()).execute().close();
    }

    /**
     * Waits for the one "moni_network" event (Normal priority: uploaded after the config's 10 s)
     * and returns its network logs.
     */
    private JsonArray uploadedNetInfos() throws Exception {
        // Polls for up to 300 × 100 ms = 30 s, which is enough for the Normal-priority upload that
        // is delayed by about 10 s.
        for (int i = 0; i < 300 && logServer.uploads.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one upload holding exactly one event: the whole buffer goes in one batch.
        assertEquals(1, logServer.uploads.size());
        JsonArray events = logServer.uploads.get(0).getAsJsonArray("data");
        assertEquals(1, events.size());
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals("moni_network", event.get("md_eid").getAsString());
        assertEquals("quality", event.get("md_etype").getAsString());
        // net_infos is a JSON string inside the event, so it is parsed a second time.
        String netInfos = event.getAsJsonObject("md_einfo").get("net_infos").getAsString();
        return JsonParser.parseString(netInfos).getAsJsonArray();
    }

    @Test
    public void callsMakeLogsAndThirtyMakeOneEvent() throws Exception {
        call();
        List<NetworkLogModel> logs = NetworkLogManager.getInstance().getNetworkLogList();
        assertEquals(1, logs.size());
        NetworkLogModel log = logs.get(0);
        assertEquals("127.0.0.1", log.reqHost);
        assertEquals("/api/live/list", log.reqPath);
        assertEquals("GET", log.reqMethod);
        assertEquals("200", log.respCode);
        assertEquals("2", log.respSize);
        assertEquals("0", log.conReused);
        assertEquals("127.0.0.1", log.ip);
        // DNS time and exid vary from run to run, so only their presence is checked.
        assertNotNull(log.dns);
        assertNotNull(log.exid);
        // this call's HttpRttReport (2 bytes, with its wait time) was scored
        assertNotEquals("-1", log.waitScore);
        assertNotEquals("-1", log.delayScore);

        // Twenty-nine more calls make thirty. The thirtieth flushes the buffer, and the list
        // fetched earlier is seen to empty, so it is the manager's live list.
        for (int i = 1; i < 30; i++) {
            call();
        }
        assertEquals(0, logs.size());
        JsonArray netInfos = uploadedNetInfos();
        assertEquals(30, netInfos.size());
        assertEquals("1", netInfos.get(29).getAsJsonObject().get("conReused").getAsString());
    }

    @Test
    public void aFailedLookupIsTimedFromCallStartAndReachesTheEvaluator() throws Exception {
        // The ".test" domain is reserved and never resolves, so the lookup always fails.
        url = "http://no-such-host.test/api/live/list";
        assertThrows(UnknownHostException.class, this::call);
        NetworkLogModel log = NetworkLogManager.getInstance().getNetworkLogList().get(0);
        // A failed lookup is logged with response code 1004.
        assertEquals("1004", log.respCode);
        // Both cost and total are measured from call start, so cost can never exceed total.
        assertTrue(log.cost + " > " + log.total, Double.parseDouble(log.cost) <= Double.parseDouble(log.total));
        // Reads the evaluator's private report queue through reflection; its last entry is the
        // failed call.
        Field reports = IkNetQualityEvaluator.class.getDeclaredField("mRttReports");
        reports.setAccessible(true);
        HttpRttReport failure = (HttpRttReport) ((LinkedList<?>) reports.get(IkNetQualityEvaluator.getInstance())).getLast();
        assertEquals(1004, failure.statusCode);
        // A failure is reported with an RTT of 10000.
        assertEquals(10000.0, failure.rtt, 0);
    }

    @Test
    public void backgroundSendsWhatIsBuffered() throws Exception {
        call();
        call();
        // Each test has a new Application; the monitor registered itself on the first one.
        AppStateMonitor.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, NetworkLogManager.getInstance().getNetworkLogList().size());
        activity.stop();
        assertTrue(NetworkLogManager.getInstance().getNetworkLogList().isEmpty());
        assertEquals(2, uploadedNetInfos().size());
    }
}
