/*
 * Base class for a Runnable scheduled by Timer, holding its own subscription and the timer's
 * shared composite. Timer calls attach once per task. cancel then unsubscribes just this task and
 * drops it from the composite, leaving the other tasks running.
 */
package com.quavatro.ingkee.base.utils.concurrent.timer;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.base.utils.guava.Preconditions;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 计时任务
 */
public abstract class TimerTask implements Runnable {
    private volatile Subscription subscription;
    private volatile CompositeSubscription compositeSubscription;

    /**
     * 同TimerTask的subscription、compositeSubscription绑定
     */
    public void attach(@NonNull final CompositeSubscription compositeSubscription, @NonNull final Subscription subscription) {
        // Throws if the task was already attached, so each instance may be scheduled only once.
        Preconditions.checkState(null == this.subscription);
        this.subscription = subscription;
        this.compositeSubscription = compositeSubscription;
    }

    public synchronized void cancel() {
        Subscription s = subscription;
        if (null != s && !s.isUnsubscribed()) {
            s.unsubscribe();
            CompositeSubscription cs = compositeSubscription;
            if (null != cs) {
                // Removing it keeps the shared composite from accumulating subscriptions of
                // cancelled tasks.
                cs.remove(s);
            }
        }
    }
}
