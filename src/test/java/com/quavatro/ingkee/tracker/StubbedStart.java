package com.quavatro.ingkee.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.bootstrap.AtomInit;
import app.bootstrap.ServiceInfoInit;
import app.bootstrap.TrackerInit;
import stubs.LogUploadServer;
import stubs.ServiceInfoServer;

/**
 * Test fixture: the two stub servers on free ports, the manifest's production host pointed at the
 * service-info one, and the app's own start steps up to an enabled tracker whose upload URL came
 * from a service-info refresh.
 */
public final class StubbedStart implements AutoCloseable {
    public static final Path DATA = Paths.get("stubs/data/service-info.json");

    public final LogUploadServer logs;
    public final ServiceInfoServer serviceInfo;

    public StubbedStart(Application app, Path dataFile) throws Exception {
        logs = new LogUploadServer(0, null);
        serviceInfo = new ServiceInfoServer(0, dataFile, Map.of("log_upload", logs.url(), "connect_config", ""));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ikenv_production", serviceInfo.host());
        IKEnv.init(app);
        AtomInit.initAtom(app);
        ServiceInfoInit.initServiceInfo(app);
        TrackerInit.initTracker(app);
    }

    public StubbedStart enable() throws InterruptedException {
        ServiceInfoInit.enableRefresh();
        await(() -> logs.url().equals(ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD")));
        TrackerInit.enableTracker();
        return this;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Every uploaded event so far, in upload order.
     */
    public List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject upload : logs.uploads) {
            for (JsonElement event : upload.getAsJsonArray("data")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Waits for the uploaded event with this eid.
     */
    public JsonObject awaitEvent(String eid) throws InterruptedException {
        await(() -> find(eid) != null);
        return find(eid);
    }

    public JsonObject find(String eid) {
        for (JsonObject event : events()) {
            if (eid.equals(event.get("md_eid").getAsString())) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void close() {
        ServiceInfoInit.setRefreshEnabled(false);
        TrackerInit.setTrackerEnabled(false);
        logs.close();
        serviceInfo.close();
    }
}
