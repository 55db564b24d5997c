/*
 * Singleton that queues track events in memory and uploads them in batches on one daemon thread.
 * send builds each event's map, queues it with its priority and JSON size, trims the queue to the
 * config's limit and schedules upload. upload takes up to one batch from the front, and post sends
 * it with the config's identity fields. A failed batch goes back to the front in its order and is
 * tried again after the retry interval. The queue, its byte total and the scheduled task share the
 * lock on this instance; post runs outside that lock.
 */
package com.quavatro.ingkee.tracker;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.data.TrackerDataFactory;
import com.quavatro.ingkee.tracker.data.TrackerDataPool;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import appstate.AppStateMonitor;

/**
 * Builds track events and uploads them as JSON to the config's upload URL. While disabled, events
 * are dropped and nothing is uploaded. Real-time and Core events are uploaded at once; others wait
 * until a batch is full or the config's retry interval has passed. A failed upload keeps its
 * events and is tried again after the retry interval.
 */
public final class Trackers {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Trackers sInstance = new Trackers();

    @Nullable
    private volatile TrackerConfig mConfig;
    private volatile boolean mEnable = false;

    /**
     * Oldest event first; guarded by this and changed only inside synchronized blocks.
     */
    private final LinkedList<PendingEvent> mPending = new LinkedList<>();
    /**
     * Sum of the JSON lengths of the queued events, kept in step with mPending on every add and
     * remove.
     */
    private long mPendingBytes = 0;
    @Nullable
    private ScheduledFuture<?> mScheduled;
    @Nullable
    private OkHttpClient mOwnClient;

    /**
     * A single thread means uploads never overlap, and being a daemon it does not keep the process
     * alive.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "IKTracker-upload");
        thread.setDaemon(true);
        return thread;
    });

    private Trackers() {
    }

    @NonNull
    public static Trackers getInstance() {
        return sInstance;
    }

    public void init(@Nullable Context context, @NonNull TrackerConfig config) {
        if (context != null && context.getApplicationContext() instanceof Application) {
            // The monitor is attached only when the application context is an Application.
            AppStateMonitor.getInstance().attach((Application) context.getApplicationContext());
        }
        mConfig = config;
    }

    public void setEnable(boolean enable) {
        // Written before taking the lock, so a send racing with this call already sees the new
        // value.
        mEnable = enable;
        if (enable) {
            synchronized (this) {
                // Events queued before a disable are kept, so enabling again uploads them at once.
                if (!mPending.isEmpty()) {
                    scheduleUpload(0);
                }
            }
        }
    }

    @Nullable
    public TrackerConfig getTrackerConfig() {
        return mConfig;
    }

    /**
     * Reads eid, type, priority, real-time and path settings from the {@link Track} annotation of
     * the object's class.
     */
    public void sendTrackData(@NonNull Object info) {
        Track track = info.getClass().getAnnotation(Track.class);
        if (track == null) {
            TrackerLogger.e("Trackers: " + info.getClass().getName() + " has no @Track annotation");
            return;
        }
        send(info, track.md_eid(), track.md_etype().value, track.isRealTime(), track.md_priority(),
                track.needMdPath());
    }

    public void sendTrackData(@NonNull Object info, @NonNull String eid, @NonNull String etype) {
        send(info, eid, etype, false, TrackerPriority.Normal, true);
    }

    public void sendTrackData(@NonNull Map<String, Object> info, @NonNull String eid, @NonNull String etype,
                              boolean realTime) {
        send(info, eid, etype, realTime, TrackerPriority.Normal, true);
    }

    public void sendTrackData(@NonNull Map<String, Object> info, @NonNull String eid, @NonNull String etype,
                              boolean realTime, @NonNull TrackerPriority priority, boolean needPath) {
        send(info, eid, etype, realTime, priority, needPath);
    }

    private void send(@NonNull Object info, @NonNull String eid, @NonNull String etype, boolean realTime,
                      @NonNull TrackerPriority priority, boolean needPath) {
        // Checked before building the data, so a disabled tracker spends no work on the event.
        if (!mEnable) {
            return;
        }
        TrackerConfig config = mConfig;
        TrackerData data = TrackerDataFactory.createTrackData(info, eid, etype, needPath);
        if (config == null || data == null) {
            TrackerLogger.e("Trackers: init first, event " + eid + " dropped");
            return;
        }
        // Converted before release, since the pooled TrackerData may be handed out again once
        // released.
        HashMap<String, Object> event = data.toHashMap();
        TrackerDataPool.getInstance().release(data);
        String json = Jsons.toJson(event);
        // The size counts the characters of the event's JSON; a null JSON counts as 0.
        long size = json == null ? 0 : json.length();

        synchronized (this) {
            mPending.add(new PendingEvent(event, priority, size));
            mPendingBytes += size;
            // The queue is trimmed before the upload decision, so the batch-size check counts what
            // is left after dropping.
            trimPending(config.getExceptedSingleFileSize());
            if (realTime || priority == TrackerPriority.Core
                    || mPending.size() >= AtomTrackerFields.getBatchSize(config)) {
                scheduleUpload(0);
            } else {
                // A routine event waits the retry interval unless an earlier upload is already
                // scheduled; for example 30 gives 30000 ms.
                scheduleUpload(config.getRetryInterval() * 1000L);
            }
        }
    }

    /**
     * Drops the oldest Normal events, then the oldest Important ones, until the waiting events fit
     * in maxBytes. Core events are kept.
     */
    private void trimPending(long maxBytes) {
        // Normal events are dropped in a full pass before any Important one is touched, so an
        // Important event goes only when dropping every Normal event is not enough. If only Core
        // events remain, the total may stay above maxBytes.
        for (TrackerPriority dropped : new TrackerPriority[]{TrackerPriority.Normal, TrackerPriority.Important}) {
            Iterator<PendingEvent> iterator = mPending.iterator();
            // The loop ends as soon as the total fits, so only as many of the oldest matching
            // events as needed are removed.
            while (mPendingBytes > maxBytes && iterator.hasNext()) {
                PendingEvent event = iterator.next();
                if (event.priority == dropped) {
                    iterator.remove();
                    mPendingBytes -= event.size;
                    TrackerLogger.e("Trackers: too many waiting events, dropped " + event.data.get("md_eid"));
                }
            }
        }
    }

    /**
     * Keeps the earlier of the scheduled upload and the one asked for.
     */
    private void scheduleUpload(long delayMillis) {
        synchronized (this) {
            if (mScheduled != null) {
                // For example, an upload due in 20 s is replaced by one asked for now, while a
                // request for 30 s leaves it as it is.
                if (mScheduled.getDelay(TimeUnit.MILLISECONDS) <= delayMillis) {
                    return;
                }
                // Passing false lets an upload that has already begun run to its end.
                mScheduled.cancel(false);
            }
            mScheduled = mExecutor.schedule(this::upload, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void upload() {
        TrackerConfig config = mConfig;
        List<PendingEvent> batch = new ArrayList<>();
        synchronized (this) {
            // Cleared first so any schedule made while this upload runs starts a new task instead
            // of being skipped.
            mScheduled = null;
            // When disabled or not initialized, the events stay queued for the next enable.
            if (!mEnable || config == null) {
                return;
            }
            int batchSize = AtomTrackerFields.getBatchSize(config);
            // Takes at most one batch, oldest first; the rest wait for the follow-up upload
            // scheduled at the end.
            while (!mPending.isEmpty() && batch.size() < batchSize) {
                PendingEvent event = mPending.removeFirst();
                mPendingBytes -= event.size;
                batch.add(event);
            }
        }
        if (batch.isEmpty()) {
            return;
        }

        boolean uploaded = post(config, batch);
        synchronized (this) {
            if (!uploaded) {
                // Going backwards with addFirst restores the original order: a batch a, b, c is
                // put back as c, then b, then a, so a leads again.
                for (int i = batch.size() - 1; i >= 0; i--) {
                    mPending.addFirst(batch.get(i));
                    mPendingBytes += batch.get(i).size;
                }
                // Trimmed again because new events may have arrived during the post.
                trimPending(config.getExceptedSingleFileSize());
                scheduleUpload(config.getRetryInterval() * 1000L);
            } else if (!mPending.isEmpty()) {
                // After a success the next batch goes out at once instead of waiting for the
                // interval.
                scheduleUpload(0);
            }
        }
    }

    private boolean post(@NonNull TrackerConfig config, @NonNull List<PendingEvent> batch) {
        HashMap<String, Object> body = new HashMap<>();
        HashMap<String, String> extras = config.getExtras();
        if (extras != null) {
            // Extras go in first, so the identity fields below overwrite any extra with the same
            // key.
            body.putAll(extras);
        }
        body.put("biz", config.getBiz());
        body.put("cc", config.getCC());
        body.put("cv", config.getCv());
        body.put("devi", config.getDevi());
        body.put("lc", config.getLc());
        body.put("ndid", config.getNdid());
        body.put("oaid", config.getOaid());
        body.put("smid", config.getSmid());
        body.put("uid", config.getUid());
        body.put("source_info", config.getSourceInfo());
        body.put("afid", config.getAfid());
        body.put("aid", config.getAid());
        body.put("icc", config.getIcc());
        body.put("meid", config.getMeid());
        body.put("msid", config.getMsid());
        body.put("mtid", config.getMtId());
        body.put("mtxid", config.getMtxId());
        List<HashMap<String, Object>> events = new ArrayList<>();
        for (PendingEvent event : batch) {
            events.add(event.data);
        }
        // Events are sent in queue order under "data".
        body.put("data", events);

        String url = config.getUploadUrl();
        if (TextUtils.isEmpty(url)) {
            TrackerLogger.e("Trackers: upload url is empty");
            return false;
        }
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, Jsons.toJson(body)))
                    .build();
            try (Response response = client(config).newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                String text = responseBody == null ? "" : responseBody.string();
                // Success needs a 2xx status and a JSON body whose dm_error is 0; a missing
                // dm_error reads as -1 and counts as failure.
                if (!response.isSuccessful() || new JSONObject(text).optInt("dm_error", -1) != 0) {
                    TrackerLogger.e("Trackers: upload failed, code=" + response.code() + ", body=" + text);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            TrackerLogger.e("Trackers: upload failed, " + e);
            return false;
        }
    }

    @NonNull
    private synchronized OkHttpClient client(@NonNull TrackerConfig config) {
        OkHttpClient client = config.getOkHttpClient();
        if (client != null) {
            return client;
        }
        if (mOwnClient == null) {
            mOwnClient = new OkHttpClient();
        }
        return mOwnClient;
    }

    /**
     * A queued event: its map, its priority for trimming and its JSON length for the byte total.
     */
    private static final class PendingEvent {
        @NonNull
        final HashMap<String, Object> data;
        @NonNull
        final TrackerPriority priority;
        final long size;

        PendingEvent(@NonNull HashMap<String, Object> data, @NonNull TrackerPriority priority, long size) {
            this.data = data;
            this.priority = priority;
            this.size = size;
        }
    }
}
