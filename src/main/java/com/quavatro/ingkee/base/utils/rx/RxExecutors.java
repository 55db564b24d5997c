/*
 * Runs Runnables once after a delay, or repeatedly, on RxJava's computation scheduler. Each call
 * creates its own worker and returns it as the Subscription, so unsubscribing cancels only that
 * task.
 */
package com.quavatro.ingkee.base.utils.rx;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Runs tasks on RxJava's schedulers.
 */
public final class RxExecutors {

    private RxExecutors() {
    }

    /**
     * Tasks on {@link Schedulers#computation()}; unsubscribing the result cancels the task.
     */
    public static final class Computation {

        private Computation() {
        }

        public static Subscription delay(final Runnable task, int delay, TimeUnit unit) {
            Scheduler.Worker worker = Schedulers.computation().createWorker();
            // The one-shot action unsubscribes its own worker after running, so the worker does
            // not outlive the task.
            worker.schedule(action(task, worker, true), delay, unit);
            return worker;
        }

        public static Subscription schedulePeriodically(final Runnable task, int delay, int period, TimeUnit unit) {
            Scheduler.Worker worker = Schedulers.computation().createWorker();
            // A periodic worker is never unsubscribed here; the task keeps repeating until the
            // caller unsubscribes the returned Subscription.
            worker.schedulePeriodically(action(task, worker, false), delay, period, unit);
            return worker;
        }

        private static Action0 action(final Runnable task, final Scheduler.Worker worker, final boolean once) {
            return new Action0() {
                @Override
                public void call() {
                    try {
                        task.run();
                    } finally {
                        // In finally, so a task that throws still releases its one-shot worker.
                        if (once) {
                            worker.unsubscribe();
                        }
                    }
                }
            };
        }
    }
}
