package throttle;

import androidx.annotation.FloatRange;
import androidx.annotation.GuardedBy;
import androidx.annotation.IntRange;

import support.util.NetUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the task at once if the current interval has passed since the last run. Each such run grows
 * the interval by multiplier, up to maxInterval. Earlier calls are folded into one delayed run.
 * Times are in milliseconds, since delays are scheduled in MILLISECONDS.
 */
public class BackoffThrottler {
    /**
     * Read and written by runThrottled under the lock; volatile for other readers of this field.
     */
    public volatile long lastRunTime;

    public final int initialInterval;
    public final int maxInterval;
    public final float multiplier;

    // 当前的退避间隔
    @GuardedBy("this")
    public int currentInterval = -1;
    // 异步操作
    @GuardedBy("this")
    public ScheduledFuture scheduledFuture;

    /**
     * @param initialInterval 初始退避间隔（短）
     * @param multiplier      退避间隔增长系数
     * @param maxInterval     最大退避间隔（长）
     */
    public BackoffThrottler(@IntRange(from = 1) int initialInterval,
                            @FloatRange(from = 1.0) float multiplier,
                            @IntRange(from = 1) int maxInterval) {
        this.initialInterval = initialInterval;
        this.multiplier = multiplier;
        this.maxInterval = maxInterval;
    }

    /**
     * A delayed run goes back through runThrottled, so the interval is checked again once the
     * delay ends. Its own future is not done yet, so it is cleared first; else a run that is still
     * too early would see it pending and be dropped.
     */
    private synchronized void runDelayed(final ScheduledExecutorService executor, final Runnable runnable) {
        scheduledFuture = null;
        runThrottled(executor, runnable);
    }

    // 取消待处理的 Runnable
    public synchronized void cancel() {
        NetUtil.cancelFuture(scheduledFuture);
    }

    /**
     * 增长
     */
    public synchronized void grow() {
        // 如果 currentInterval 未被初始化，则取 initialInterval，否则取 currentInterval * multiplier
        if (currentInterval <= 0) {
            currentInterval = initialInterval;
        } else {
            // With initialInterval 1000 and multiplier 1.5, successive values are 1000, 1500, 2250
            // and 3375, capped at maxInterval. The int cast drops the fraction. A multiplier of
            // 1.0 keeps the interval fixed.
            currentInterval = Math.min((int) (currentInterval * multiplier), maxInterval);
        }
    }

    /**
     * 获取 interval 大小
     * @return interval
     */
    public synchronized int getCurrentInterval() {
        if (currentInterval <= 0) {
            currentInterval = initialInterval;
        }
        return currentInterval;
    }

    /**
     * 重置
     */
    public synchronized void reset() {
        // 设置 interval 为 -1 并取消待处理的 runnable
        currentInterval = -1;
        // lastRunTime is kept, so the next call is still compared against the previous run.
        cancel();
    }

    /**
     * 以下流程会判断：可能立即被执行 或 延迟执行，核心是：
     * 当两次执行时间间隔内超过 interval，认为可以立即执行，否则使用异步任务延时调度。
     *
     * @param executor 线程池
     * @param runnable 任务
     */
    public synchronized void runThrottled(final ScheduledExecutorService executor,
                             final Runnable runnable) {
        // 计算两次运行的间隔
        final long intervalSinceLast = NetUtil.elapsedRealtime() - lastRunTime;

        /**
         * 1、如果间隔大于等于设置的 interval：立即运行，并增长 interval
         */
        if (intervalSinceLast >= getCurrentInterval()) {
            lastRunTime = NetUtil.elapsedRealtime();
            runnable.run();
            // The interval grows after the run, so the longer wait applies from the next call.
            grow();
        } else {
            /**
             * 2、小于设置的 interval：计算延迟执行时间 delay，调度
             */
            // 计算延迟执行时间
            final long delay = getCurrentInterval() - intervalSinceLast;

            /**
             * 并发：
             * 1、若之前调度的 runnable 尚未执行完，则直接跳过。
             * 2、若之前调度的 runnable 已执行完毕，则延迟调度
             */
            synchronized (this) {
                // 如果 scheduledFuture 不为 null 并且 scheduledFuture 没有执行完，就直接返回
                // 意味着 scheduledFuture 没有执行完成前，会一直返回，不会触发下面的 schedule
                if (scheduledFuture != null && !scheduledFuture.isDone()) {
                    return;
                }
                // 按 delay 延时调度 runnable
                scheduledFuture = executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        runDelayed(executor, runnable);
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
