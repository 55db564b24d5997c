/*
 * Singleton slot for the shared OkHttpClient: init stores it and getClient hands it out, and
 * getClient returns null until init has run.
 */
package com.wellara.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Holds the process-wide OkHttpClient; it is null until init.
 */
public final class IKNetworkManager {
    private static final IKNetworkManager sInstance = new IKNetworkManager();

    /**
     * Volatile so a client stored by init on one thread is seen by getClient on any other; a later
     * init replaces it.
     */
    @Nullable
    private volatile OkHttpClient mClient;

    private IKNetworkManager() {
    }

    @NonNull
    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    @Nullable
    public OkHttpClient getClient() {
        return mClient;
    }

    public void init(@NonNull OkHttpClient client) {
        mClient = client;
    }
}
