/*
 * Tests how service-info URLs are resolved. Before any refresh, ServiceInfoManager answers from
 * the preset asset for the host; once StubbedStart.enable turns refreshing on, the table fetched
 * from the stub ServiceInfoServer replaces it and is stored in SharedPreferences. Each test copies
 * the stub data into a temporary file so it can rewrite what the server returns. Later refreshes
 * that get bad data or fail must leave the stored table and the resolved URLs as they were. The
 * last test checks the ControllableRefreshStrategy switch by itself.
 */
package com.quavatro.ingkee.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.quavatro.ingkee.serviceinfo.refresh.Refreshable;
import com.quavatro.ingkee.tracker.StubbedStart;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.bootstrap.ServiceInfoInit;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoManagerTest {
    /**
     * mainStore reads a key with the same name as the preferences file.
     */
    private static final String STORE = "service_info_cache_127_0_0_1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Path data;
    private StubbedStart stubs;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFile("service-info.json").toPath();
        Files.copy(StubbedStart.DATA, data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        stubs = new StubbedStart(app, data);
    }

    @After
    public void tearDown() {
        stubs.close();
    }

    private String mainStore() {
        return app.getSharedPreferences(STORE, 0).getString(STORE, null);
    }

    @Test
    public void presetAnswersUntilRefreshWritesServerTable() throws Exception {
        String preset = IOUtils.toString(app.getAssets().open("127_0_0_1.json"), StandardCharsets.UTF_8);
        String presetUrl = ServiceInfoModel.fromJson(preset).data.servers.get(0).url;
        assertEquals(presetUrl, ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));
        // Nothing is requested until refreshing is enabled.
        assertEquals(0, stubs.serviceInfo.requests.get());

        stubs.enable();
        assertEquals(stubs.logs.url(), ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));
        ServiceInfoModel stored = ServiceInfoModel.fromJson(mainStore());
        assertEquals(stubs.logs.url(), stored.data.servers.get(0).url);
        assertFalse(stored.data.md5.isEmpty());
        // The stored md5 differs from the preset's, so the stored table came from the server.
        assertFalse(stored.data.md5.equals(ServiceInfoModel.getMd5(ServiceInfoModel.fromJson(preset))));

        // Running init again keeps the fetched table and does not request again; the count stays
        // at 1.
        ServiceInfoInit.initServiceInfo(app);
        assertEquals(stubs.logs.url(), ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));
        // An unknown key resolves to "", not null.
        assertEquals("", ServiceInfoManager.getInstance().getUrl("NO_SUCH_KEY"));
        assertEquals(1, stubs.serviceInfo.requests.get());
    }

    private boolean refresh(ServiceInfoContent content) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean();
        content.refresh(ok -> {
            success.set(ok);
            done.countDown();
        });
        // Waits at most 20 s; if the callback never fires, success stays false and the refresh
        // counts as failed.
        done.await(20, TimeUnit.SECONDS);
        return success.get();
    }

    @Test
    public void invalidAnswerOrFailedRequestKeepsValues() throws Exception {
        stubs.enable();
        String before = mainStore();
        ServiceInfoContent content = ServiceInfoContent.from(stubs.serviceInfo.host());

        Files.write(data, "[]".getBytes(StandardCharsets.UTF_8));
        assertFalse(refresh(content));
        Files.write(data, "not json".getBytes(StandardCharsets.UTF_8));
        assertFalse(refresh(content));
        // With the server closed, the request itself fails.
        stubs.serviceInfo.close();
        assertFalse(refresh(content));

        // Three requests: one from enable() plus the two rejected answers. The request to the
        // closed server never reaches the counter.
        assertEquals(3, stubs.serviceInfo.requests.get());
        assertEquals(before, mainStore());
        assertEquals(stubs.logs.url(), content.getUrl("CLIENT_LOG_UPLOAD"));
        assertEquals(stubs.logs.url(), ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));
    }

    @Test
    public void controllableStrategyRefreshesOnlyWhenEnabled() {
        AtomicInteger refreshes = new AtomicInteger();
        // Each refresh the strategy triggers increments the counter, so the count shows exactly
        // when refreshing starts.
        Refreshable refreshable = listener -> refreshes.incrementAndGet();
        RefreshStrategy.ControllableRefreshStrategy strategy = new RefreshStrategy.ControllableRefreshStrategy();

        strategy.setEnable(false);
        strategy.startRefresh(refreshable);
        // While disabled, startRefresh only holds the refreshable.
        assertEquals(0, refreshes.get());
        strategy.setEnable(true);
        strategy.setEnable(true);
        // Enabling triggers one refresh; enabling again does not repeat it.
        assertEquals(1, refreshes.get());
        strategy.stopRefreshing();
        strategy.setEnable(false);
        strategy.setEnable(true);
        // After stopRefreshing, switching off and on again triggers nothing.
        assertEquals(1, refreshes.get());
    }
}
