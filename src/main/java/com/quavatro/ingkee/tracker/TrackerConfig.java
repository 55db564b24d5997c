/*
 * Supplies the tracker with identity fields, the upload URL and the upload settings. Trackers
 * reads it on every send and upload, so a value changed in the implementation takes effect on the
 * next upload.
 */
package com.quavatro.ingkee.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * What the tracker needs from the host app: the identity fields sent with every upload, the
 * upload URL and the upload settings. Getters are read again for every upload.
 */
public interface TrackerConfig {
    String getAfid();

    String getAid();

    @NonNull
    String getBiz();

    String getCC();

    String getCv();

    String getDevi();

    /**
     * Seconds to wait before a failed or deferred upload is tried.
     */
    int getRetryInterval();

    /**
     * Upper bound, in bytes of JSON, of the events kept waiting for upload.
     */
    long getExceptedSingleFileSize();

    /**
     * Entries go into the upload body before the fixed identity fields, so a key shared with them
     * is overwritten.
     */
    @Nullable
    HashMap<String, String> getExtras();

    String getIcc();

    String getLc();

    String getLogId();

    String getMdPath();

    String getMeid();

    String getMsid();

    String getMtId();

    String getMtxId();

    String getNdid();

    String getOaid();

    /**
     * A null client means the tracker uses its own.
     */
    @Nullable
    OkHttpClient getOkHttpClient();

    String getSmid();

    String getSourceInfo();

    String getUid();

    /**
     * An empty url makes each upload fail and keeps its events waiting for the retry.
     */
    @NonNull
    String getUploadUrl();

    boolean isDebuggable();
}
