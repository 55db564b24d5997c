/*
 * Checks this package's Timer and TimerTask. It covers one-shot and fixed-period runs, cancelling
 * a task or the whole timer, argument checks on delay and period, and refusing to schedule a task
 * twice. Tasks count their runs and count down a latch, so tests wait for real executions instead
 * of guessing with sleeps.
 */
package com.quavatro.ingkee.base.utils.concurrent.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Counts every run and opens the latch after the given number of runs, so a test can await
     * that many executions.
     */
    private static class CountingTask extends TimerTask {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch latch;

        CountingTask(int count) {
            latch = new CountDownLatch(count);
        }

        @Override
        public void run() {
            runs.incrementAndGet();
            latch.countDown();
        }
    }

    @Test
    public void runsDelayedAndPeriodicTasksUntilCancelled() throws InterruptedException {
        Timer timer = new Timer();
        CountingTask once = new CountingTask(1);
        timer.schedule(once, 10);
        CountingTask periodic = new CountingTask(3);
        // Delay 0 and period 5 ms, with three runs awaited before cancelling.
        timer.schedule(periodic, 0, 5);
        assertTrue(periodic.latch.await(5, TimeUnit.SECONDS));
        assertTrue(once.latch.await(5, TimeUnit.SECONDS));
        // A run may still be in flight at cancel time, so the count is read after 20 ms and must
        // not grow over the next 50 ms.
        periodic.cancel();
        Thread.sleep(20);
        int runs = periodic.runs.get();
        Thread.sleep(50);
        assertEquals(runs, periodic.runs.get());
        assertEquals(1, once.runs.get());
    }

    @Test
    public void cancelledTasksDoNotRunAndTimesOrReuseAreChecked() throws InterruptedException {
        Timer timer = new Timer();
        CountingTask byTimer = new CountingTask(1);
        CountingTask byTask = new CountingTask(1);
        timer.schedule(byTimer, 100);
        timer.schedule(byTask, 100);
        // One task is cancelled directly and the other through the timer; neither may run within
        // 300 ms, well past their 100 ms delay.
        byTask.cancel();
        timer.cancel();
        assertFalse(byTimer.latch.await(300, TimeUnit.MILLISECONDS));
        assertEquals(0, byTask.runs.get());
        CountingTask task = new CountingTask(1);
        // A negative delay is rejected, and so is a period of 1L << 32, that is 4294967296 ms,
        // even though it fits in a long.
        assertThrows(IllegalArgumentException.class, () -> timer.schedule(task, -1));
        assertThrows(IllegalArgumentException.class, () -> timer.schedule(task, 0, 1L << 32));
        // timer.cancel() above does not block later schedules: this task still runs.
        timer.schedule(task, 0);
        assertTrue(task.latch.await(5, TimeUnit.SECONDS));
        // Scheduling a task that has already run throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> timer.schedule(task, 0));
    }
}
