/*
 * End-to-end checks of Trackers against StubbedStart's stub uploader. Map, Core-priority and
 * @Track-annotated events must arrive with the expected common fields. Nothing may be sent while
 * the tracker is disabled or for an object without @Track. A failed upload must be kept and sent
 * again after the retry interval, and TrackerConfigImpl must pass Atom values through. Each test
 * builds a new StubbedStart, and tearDown restores the static trackerConfig fields the first test
 * changes, so they do not carry into later tests.
 */
package com.quavatro.ingkee.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.utils.EncryptUtils;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.checksum.TrackerChecksum;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import analytics.TrackerConfigImpl;
import app.bootstrap.TrackerInit;
import stubs.LogUploadServer;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    @Track(md_eid = "ev_annotated", md_etype = LogType.Quality, isRealTime = true)
    static class AnnotatedEvent {
        final String room = "r1";
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubbedStart stubs;

    @Before
    public void setUp() throws Exception {
        stubs = new StubbedStart(app, StubbedStart.DATA);
    }

    @After
    public void tearDown() {
        TrackerInit.trackerConfig.biz = "";
        TrackerInit.trackerConfig.mdPathSupplier = null;
        stubs.close();
    }

    @Test
    public void sendsMapPriorityAndAnnotatedEventsToUploadServer() throws Exception {
        // Set before enable() so the tracker sees them from its first upload.
        TrackerInit.trackerConfig.biz = "live";
        TrackerInit.trackerConfig.mdPathSupplier = () -> "home/room";
        stubs.enable();
        Map<String, Object> info = new HashMap<>();
        info.put("k", "v");
        Trackers.getInstance().sendTrackData(info, "ev_map", "click", true);
        Trackers.getInstance().sendTrackData(new HashMap<>(info), "ev_core", "action", false, TrackerPriority.Core, false);
        Trackers.getInstance().sendTrackData(new AnnotatedEvent());

        JsonObject event = stubs.awaitEvent("ev_map");
        String uid = AtomManager.getInstance().getAtomModel().getUid();
        String session = SessionManager.getSessionId();
        assertEquals("v", event.getAsJsonObject("md_einfo").get("k").getAsString());
        assertEquals("click", event.get("md_etype").getAsString());
        assertEquals(session, event.get("md_session").getAsString());
        // The checksum is rebuilt from the event's own md_etime together with the uid and session
        // id.
        assertEquals(TrackerChecksum.buildChecksum(event.get("md_etime").getAsLong(), uid, session),
                event.get("md_chk").getAsString());
        assertEquals("0", event.get("md_mod").getAsString());
        assertEquals("home/room", event.get("md_path").getAsString());
        // biz and cv belong to the upload envelope, not to individual events.
        JsonObject upload = stubs.logs.uploads.get(0);
        assertEquals("live", upload.get("biz").getAsString());
        assertEquals(AtomManager.getInstance().getAtomModel().getCv(), upload.get("cv").getAsString());

        // Unlike ev_map, the Core-priority event has an empty md_path even though the supplier is
        // set.
        assertEquals("", stubs.awaitEvent("ev_core").get("md_path").getAsString());
        JsonObject annotated = stubs.awaitEvent("ev_annotated");
        assertEquals("quality", annotated.get("md_etype").getAsString());
        // LogType.Quality is serialised as "quality".
        assertEquals("r1", annotated.getAsJsonObject("md_einfo").get("room").getAsString());
    }

    @Test
    public void nothingIsUploadedWhileDisabledOrWithoutTrack() throws Exception {
        stubs.enable();
        TrackerInit.setTrackerEnabled(false);
        Trackers.getInstance().sendTrackData(new HashMap<>(), "ev_off", "click", true);
        TrackerInit.enableTracker();
        // A plain Object without @Track sends nothing and does not block the send that follows.
        Trackers.getInstance().sendTrackData(new Object());
        Trackers.getInstance().sendTrackData(new HashMap<>(), "ev_on", "click", true);

        stubs.awaitEvent("ev_on");
        assertNull(stubs.find("ev_off"));
    }

    @Test
    public void failedUploadIsKeptAndRetriedAfterRetryInterval() throws Exception {
        stubs.enable();
        // The port is kept so the server can be reopened at the same URL the tracker already
        // holds.
        int port = URI.create(stubs.logs.url()).getPort();
        stubs.logs.close();
        long sentAt = System.currentTimeMillis();
        Trackers.getInstance().sendTrackData(new HashMap<>(), "ev_retry", "click", true);
        // Gives the first upload attempt time to hit the closed port.
        Thread.sleep(500);
        try (LogUploadServer again = new LogUploadServer(port, null)) {
            StubbedStart.await(() -> StubbedStart.find(again.uploads, "ev_retry") != null);
            // The retried upload arrives no sooner than getRetryInterval() seconds × 1000 ms after
            // the send.
            assertTrue(System.currentTimeMillis() - sentAt >= TrackerInit.trackerConfig.getRetryInterval() * 1000L);
        }
    }

    @Test
    public void trackerConfigImplReturnsAtomTrackerFieldsValues() {
        // The afid is set in Atom before the config is built, so config.getAfid() returns it.
        AtomManager.getInstance().getAtomBuilder().setAfid("af-1").build();
        TrackerConfigImpl config = new TrackerConfigImpl("http://upload");

        assertEquals("af-1", config.getAfid());
        assertEquals(AtomTrackerFields.getAid(config), config.getAid());
        assertEquals("", config.getBiz());
        assertEquals("", config.getMdPath());
        // 4 × 1024 × 1024 = 4194304 bytes.
        assertEquals(4 * 1024 * 1024, config.getExceptedSingleFileSize());
        assertEquals(AtomTrackerFields.getIcc(config), config.getIcc());
        // meid and msid are the encrypted IMEI and IMSI from Atom.
        assertEquals(EncryptUtils.encrypt(AtomManager.getInstance().getAtomModel().getImei()), config.getMeid());
        assertEquals(EncryptUtils.encrypt(AtomManager.getInstance().getAtomModel().getImsi()), config.getMsid());
        assertEquals(AtomTrackerFields.getMtid(config), config.getMtId());
        assertEquals(AtomTrackerFields.getMtxid(config), config.getMtxId());
    }
}
