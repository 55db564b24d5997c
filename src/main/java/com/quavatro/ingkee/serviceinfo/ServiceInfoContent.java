/*
 * Keeps the key-to-url table of one entrance in memory and answers lookups from it. The
 * constructor loads the table from ServiceInfoStorage; refresh fetches a new one over HTTP on
 * OkHttp's thread and update swaps it in. The table lives in a volatile field that is only ever
 * replaced whole, so lookups on any thread see either the old table or the new one. All instances
 * share one lazily built OkHttpClient.
 */
package com.quavatro.ingkee.serviceinfo;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;
import com.quavatro.ingkee.serviceinfo.refresh.Refreshable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The key-url table of one service-info entrance. It starts from the stored model (the preset
 * asset until a refresh has written one) and a refresh replaces it with a valid server answer;
 * an invalid answer or a failed request keeps the current table.
 */
class ServiceInfoContent {

    /**
     * Shared by every entrance; it is only read through client(), which creates it under the class
     * lock.
     */
    @Nullable
    private static OkHttpClient sClient;

    @NonNull
    private final String mEntrance;
    @NonNull
    private final ServiceInfoStorage mStorage;
    @Nullable
    private volatile ServiceInfoModel mModel;

    private ServiceInfoContent(@NonNull String entrance) {
        mEntrance = entrance;
        mStorage = ServiceInfoStorage.from(entrance);
        // The table is served as soon as the instance exists, before any refresh has run.
        mModel = mStorage.readMainStore();
    }

    @NonNull
    public static ServiceInfoContent from(@NonNull String entrance) {
        return new ServiceInfoContent(entrance);
    }

    @AnyThread
    @NonNull
    public String getKey(@NonNull String serviceInfoName) {
        // find matches on key, so a found server's key equals the name asked for; the result is
        // that name or "" when the table lacks it.
        ServerModel server = find(serviceInfoName);
        return server == null || server.key == null ? "" : server.key;
    }

    @AnyThread
    @NonNull
    public String getUrl(@NonNull String serviceInfoName) {
        ServerModel server = find(serviceInfoName);
        return server == null || server.url == null ? "" : server.url;
    }

    @Nullable
    private ServerModel find(@NonNull String serviceInfoName) {
        // Reading the volatile field once keeps the validity check and the loop on the same table
        // even if a refresh swaps it meanwhile.
        ServiceInfoModel model = mModel;
        if (!ServiceInfoModel.isValid(model)) {
            return null;
        }
        for (ServerModel server : model.data.servers) {
            // Null entries in the server list are skipped, and the first server with a matching
            // key wins when keys repeat.
            if (server != null && serviceInfoName.equals(server.key)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Fetches the update URL in the background; the listener is told on OkHttp's thread.
     */
    @AnyThread
    public void refresh(@Nullable Refreshable.RefreshListener refreshListener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
            // http or https URL.
            request = new Request.Builder().url(ServiceInfoConfigParser.getBackupUpdateUrl(mEntrance)).get().build();
        } catch (IllegalArgumentException e) {
            Contract.logW("refresh", "bad update url for " + mEntrance);
            // In this case the listener is told false at once, on the calling thread, and no
            // request is sent.
            notifyFinished(refreshListener, false);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Contract.logW("refresh", "request failed: " + e);
                notifyFinished(refreshListener, false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean success = false;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body counts as failure and leaves the table
                    // unchanged.
                    if (response.isSuccessful() && body != null) {
                        success = update(body.string());
                    } else {
                        Contract.logW("refresh", "server answered " + response.code());
                    }
                } catch (IOException e) {
                    Contract.logW("refresh", "read failed: " + e);
                } finally {
                    // Closing in finally frees the connection even when reading the body fails;
                    // the listener is told only after that.
                    response.close();
                }
                notifyFinished(refreshListener, success);
            }
        });
    }

    /**
     * Takes a valid answer whose md5 differs from the current one: writes it to the main store,
     * the servers that are new or changed to the diff store, and then serves it.
     */
    private boolean update(@NonNull String json) {
        ServiceInfoModel fetched = ServiceInfoModel.fromJson(json);
        // Checked before anything is written, so a malformed answer never reaches the stores or
        // the lookups.
        if (!ServiceInfoModel.isValid(fetched)) {
            Contract.logW("refresh", "invalid service info answer, keeping the current one");
            return false;
        }
        ServiceInfoModel current = mModel;
        String fetchedMd5 = ServiceInfoModel.getMd5(fetched);
        // An unchanged md5 counts as success and skips writing. An empty md5 is never taken as
        // unchanged, so such an answer is always written.
        if (!TextUtils.isEmpty(fetchedMd5)
                && ServiceInfoConfigParser.isEqual(fetchedMd5, ServiceInfoModel.getMd5(current))) {
            return true;
        }
        // The main store is written before the table is swapped; if writing fails, the old table
        // is still the one served and false is returned.
        if (!mStorage.writeMainStore(fetched)) {
            return false;
        }
        // The diff is the fetched servers minus the current ones, compared by ServerModel's equals
        // and hashCode. With no valid current table, every fetched server is in the diff.
        Set<ServerModel> diff = new HashSet<>(fetched.data.servers);
        if (ServiceInfoModel.isValid(current)) {
            diff.removeAll(current.data.servers);
        }
        mStorage.writeDiffStore(diff);
        // Swapped last, so lookups see the new table only once the stores have been written.
        mModel = fetched;
        return true;
    }

    private static void notifyFinished(@Nullable Refreshable.RefreshListener listener, boolean success) {
        if (listener != null) {
            listener.onRefreshFinished(success);
        }
    }

    @NonNull
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
