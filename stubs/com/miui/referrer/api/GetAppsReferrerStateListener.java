// Stand-in for the listener type of Xiaomi's GetApps install-referrer client, an optional library of the AppsFlyer
// SDK that is not served. AppsFlyer looks its client class up by name and skips it when absent (as it is here); the
// JVM's verifier still needs this one type to load AppsFlyer's classes, which Android's does not.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
