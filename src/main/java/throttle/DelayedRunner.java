/*
 * Debounces work: each schedule call cancels a still-pending run and queues the new Runnable after
 * the fixed delay. Only the last call in a quick burst runs.
 */
package throttle;

import androidx.annotation.GuardedBy;

import support.util.NetUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a Runnable with a delay, replacing the previous Runnable.
 */
public class DelayedRunner {
    public final ScheduledExecutorService executor;
    public final int delay;
    public final TimeUnit unit;

    @GuardedBy("this")
    public ScheduledFuture future;

    public DelayedRunner(ScheduledExecutorService executor, int delay, TimeUnit unit) {
        this.executor = executor;
        this.delay = delay;
        this.unit = unit;
    }

    public synchronized void cancel() {
        NetUtil.cancelFuture(future);
    }

    public long getDelayMillis() {
        // Converts with the unit, e.g. delay 2 in SECONDS gives 2000.
        return unit.toMillis(delay);
    }

    public synchronized void schedule(Runnable runnable) {
        // A finished future is simply replaced, not cancelled.
        if (future != null && !future.isDone()) {
            NetUtil.cancelFuture(future);
        }
        future = executor.schedule(runnable, delay, unit);
    }
}
