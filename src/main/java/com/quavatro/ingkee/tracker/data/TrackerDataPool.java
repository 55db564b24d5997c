/*
 * Keeps up to 40 idle TrackerData instances in a thread-safe androidx pool so event records can be
 * reused. acquire never returns null, creating a fresh record when the pool is empty. release
 * clears a record before handing it back.
 */
package com.quavatro.ingkee.tracker.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.util.Pools;

import com.quavatro.ingkee.tracker.model.TrackerData;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TrackerDataPool extends Pools.SynchronizedPool<TrackerData> {
    @NonNull
    private static final TrackerDataPool sInstance = new TrackerDataPool(40);

    private TrackerDataPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @NonNull
    public static TrackerDataPool getInstance() {
        return sInstance;
    }

    @NonNull
    @Override
    public TrackerData acquire() {
        TrackerData data = super.acquire();
        if (data == null) {
            data = new TrackerData();
        }
        return data;
    }

    @Override
    public boolean release(@NonNull TrackerData instance) {
        try {
            // Reset runs first so a pooled record never carries old event data; the fields are
            // cleared even when the pool then refuses the record.
            instance.reset();
            // Returns false when the pool already holds 40 records. Releasing a record already in
            // the pool makes SimplePool throw IllegalStateException, which is caught below and
            // also yields false.
            return super.release(instance);
        } catch (Exception e) {
            return false;
        }
    }
}
