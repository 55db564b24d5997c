/*
 * Schedules delayed and periodic TimerTasks on RxExecutors.Computation and tracks their
 * subscriptions in one lazily created CompositeSubscription. Each schedule call starts the task,
 * then adds it to the shared composite and attaches both to the task. That lets TimerTask.cancel
 * stop one task while Timer.cancel stops all of them. After Timer.cancel, the next schedule
 * creates a fresh composite.
 */
package com.quavatro.ingkee.base.utils.concurrent.timer;

import com.quavatro.ingkee.base.utils.guava.Preconditions;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 计时器
 */
public class Timer {
    /**
     * Masks to the low 32 bits; a delay passes the check only if it lies in 0 to 4294967295. For
     * example, -1 & INT_MASK is 4294967295, which differs from -1, so it is rejected.
     */
    private static final long INT_MASK = 0xffffffffL;
    private final Object lock = new Object();
    /**
     * Volatile so the unlocked first read in schedule and cancel sees a composite published by
     * another thread.
     */
    private volatile CompositeSubscription mSubscriptions;

    public void cancel() {
        if (null != mSubscriptions) {
            synchronized (lock) {
                if (null != mSubscriptions && !mSubscriptions.isUnsubscribed()) {
                    mSubscriptions.unsubscribe();
                    // Nulling is needed because an unsubscribed CompositeSubscription immediately
                    // unsubscribes anything added later. Keeping it would make every later task
                    // cancel itself.
                    mSubscriptions = null;
                }
            }
        }
    }

    /**
     * 延时一段时间后执行任务
     *
     * @param task  执行的任务
     * @param delay 延迟时间：milliseconds
     * @return 返回订阅/完成任务
     */
    public Subscription schedule(final TimerTask task, final long delay) {
        Preconditions.checkArgument((delay & INT_MASK) == delay);

        // The task is already scheduled before it is registered below.
        Subscription s = RxExecutors.Computation.delay(task, (int) delay, TimeUnit.MILLISECONDS);
        CompositeSubscription cs = mSubscriptions;
        if (null == cs) {
            synchronized (lock) {
                // Another schedule may have made one meanwhile; all tasks must share it.
                cs = mSubscriptions;
                if (null == cs) {
                    mSubscriptions = cs = new CompositeSubscription();
                }
            }
        }
        cs.add(s);
        // attach allows one binding per task, so passing the same TimerTask to schedule a second
        // time fails here.
        task.attach(cs, s);
        return s;
    }

    /**
     * 定时执行某个任务
     *
     * @param task   定时执行的任务
     * @param delay  第一次执行前的延迟时间：milliseconds
     * @param period 重复的周期
     * @return 返回订阅/完成任务
     */
    public Subscription schedule(final TimerTask task, final long delay, final long period) {
        Preconditions.checkArgument((delay & INT_MASK) == delay);
        Preconditions.checkArgument((period & INT_MASK) == period);

        // Both the initial delay and the period are in milliseconds.
        Subscription s = RxExecutors.Computation.schedulePeriodically(task, (int) delay, (int) period, TimeUnit.MILLISECONDS);
        CompositeSubscription cs = mSubscriptions;
        if (null == cs) {
            synchronized (lock) {
                // Another schedule may have made one meanwhile; all tasks must share it.
                cs = mSubscriptions;
                if (null == cs) {
                    mSubscriptions = cs = new CompositeSubscription();
                }
            }
        }
        cs.add(s);
        task.attach(cs, s);
        return s;
    }

}
