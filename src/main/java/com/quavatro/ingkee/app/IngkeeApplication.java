/*
 * Runs the process-wide setup once per process, before any activity or service is created. The
 * init calls run in the fixed order below, and the enable calls follow them.
 */
package com.quavatro.ingkee.app;

import android.app.Application;

import com.quavatro.ingkee.ikenv.IKEnv;

import app.bootstrap.AtomInit;
import app.bootstrap.AutoTrackInit;
import app.bootstrap.HttpClientInit;
import app.bootstrap.ServiceInfoInit;
import app.bootstrap.TrackerInit;

/**
 * The app's start: initialises the SDKs in order with their network switches off, then turns the
 * switches on.
 */
public class IngkeeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IKEnv.init(this);
        AtomInit.initAtom(this);
        ServiceInfoInit.initServiceInfo(this);
        HttpClientInit.initNetwork(this);
        TrackerInit.initTracker(this);
        AutoTrackInit.initAutoTrack2(this);

        // The enable calls run only after every init call above has returned.
        ServiceInfoInit.enableRefresh();
        HttpClientInit.enableDns();
        TrackerInit.enableTracker();
        AtomInit.initSmidAndOaid2();
    }
}
