/*
 * Runs the auto-track setup on the Robolectric application with stubbed startup, then opens and
 * pauses one activity. It checks the page-view event that the stubs hand back by its id. The
 * try-with-resources closes the stubs after the assertions.
 */
package com.quavatro.ingkee.autotrack;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.tracker.StubbedStart;
import com.quavatro.ingkee.tracker.Trackers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.bootstrap.AutoTrackInit;

@RunWith(RobolectricTestRunner.class)
public class AutoTrackManagerTest {

    @Test
    public void pageViewCarriesBizFromAppIdMeta() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StubbedStart stubs = new StubbedStart(app, StubbedStart.DATA)) {
            // Init comes before stubs.enable(), and the activity lifecycle below then runs with
            // the stubs active.
            AutoTrackInit.initAutoTrack2(app);
            stubs.enable();
            // setup() drives the activity through creation to resumed and pause() ends the page,
            // which leaves a page view waiting to be sent.
            Robolectric.buildActivity(Activity.class).setup().pause();
            // a real-time event uploads the waiting page view with it
            Trackers.getInstance().sendTrackData(new HashMap<>(), "flush", "action", true);

            JsonObject pageView = stubs.awaitEvent(AutoTrackManager.EID_PAGE_VIEW);
            JsonObject info = pageView.getAsJsonObject("md_einfo");
            // biz must equal the app name read through AppIdMeta, page must be the activity's
            // class name, and md_mod must be 1.
            assertEquals(AppIdMeta.obtainFrom(app).appName, info.get("biz").getAsString());
            assertEquals(Activity.class.getName(), info.get("page").getAsString());
            assertEquals("1", pageView.get("md_mod").getAsString());
        }
    }
}
