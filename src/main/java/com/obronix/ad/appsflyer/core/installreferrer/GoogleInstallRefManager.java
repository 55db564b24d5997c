/*
 * Asks the Play Install Referrer service for this install's referrer details and passes them,
 * together with the advertising id, to an InstallReferrerCallback. Each fetch builds its own
 * client, connects, reads once and disconnects. The listener's setup and disconnect callbacks can
 * both try to answer, and a per-fetch flag lets only the first of them reach the callback.
 */
package com.obronix.ad.appsflyer.core.installreferrer;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.quavatro.ingkee.logger.IKLog;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.InstallReferrerCallback;
import referrer.ReferrerInfo;

/**
 * Reads the install referrer from Google Play through the Play Install Referrer client. Without
 * Play (or when the service fails) the callback gets the client's response code as the error.
 */
public class GoogleInstallRefManager {
    private static final String TAG = "NvwaAppsFlyer";
    private static volatile GoogleInstallRefManager sInstance;

    /**
     * Always the application context, so the singleton keeps no activity alive.
     */
    private final Context context;

    private GoogleInstallRefManager(Context context) {
        this.context = context;
    }

    public static GoogleInstallRefManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (GoogleInstallRefManager.class) {
                if (sInstance == null) {
                    // Only the first caller's context is used; contexts passed by later callers
                    // are ignored.
                    sInstance = new GoogleInstallRefManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Connects to the referrer service and answers the callback once. On success the advertising id
     * is read too (off the main thread, as Play services requires) and the callback runs on that
     * thread; errors are answered on the thread the client reports them on.
     */
    public void fetchInstallReferrer(@NonNull final InstallReferrerCallback callback) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // Set by whichever path answers first. A disconnect that arrives after setup has answered,
        // or a setup result that arrives after a disconnect, is then dropped.
        final AtomicBoolean answered = new AtomicBoolean();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // endConnection runs before every answer, so the client is released on each path,
                // including this one that passes the response code on as the error.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    client.endConnection();
                    if (answered.compareAndSet(false, true)) {
                        callback.onInstallReferrerError(responseCode, "install referrer setup failed: " + responseCode);
                    }
                    return;
                }
                final ReferrerDetails details;
                try {
                    // A binder call, which can fail with RemoteException if the service goes away
                    // between setup and this read.
                    details = client.getInstallReferrer();
                } catch (RemoteException e) {
                    client.endConnection();
                    if (answered.compareAndSet(false, true)) {
                        // The exception is reported with the SERVICE_DISCONNECTED code, and the
                        // exception's text becomes the message.
                        callback.onInstallReferrerError(InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED,
                                String.valueOf(e));
                    }
                    return;
                }
                // The details have already been read, so the connection can close before the
                // slower advertising id lookup.
                client.endConnection();
                // If the disconnect path has already answered, this success is discarded instead
                // of being sent as a second answer.
                if (!answered.compareAndSet(false, true)) {
                    return;
                }
                // getAdvertisingIdInfo blocks and throws when called on the main thread, so it
                // runs on a new named thread, which also delivers the success.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInstallReferrerSuccess(new ReferrerInfo(details, readAdvertisingId()));
                    }
                }, "install-referrer").start();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A drop that comes after a successful read finds the flag already set and does
                // nothing.
                if (answered.compareAndSet(false, true)) {
                    callback.onInstallReferrerError(InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED,
                            "install referrer service disconnected");
                }
            }
        });
    }

    /**
     * Returns null, with a warning logged, when the id cannot be read for any reason, for example
     * when Play services is absent. The success is still delivered with a null id.
     */
    private String readAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            IKLog.w(TAG, "advertising id not read: " + e);
            return null;
        }
    }
}
