/*
 * Tests BackoffThrottler and DelayedRunner on one real single-thread scheduled executor, which is
 * shut down after each test. The throttler's interval decisions follow ShadowSystemClock, which
 * the test moves with advanceBy, while the executor's delays pass in real time; that split is why
 * a delayed run can come due before the shadow clock has moved.
 */
package throttle;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThrottleTest {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    @Test
    public void backoffRunsAtOnceFoldsCallsIntoOneDelayedRunAndGrowsToItsCap() throws Exception {
        // Starts at a 100 ms interval, multiplies it by 2 after each run and caps it at 300: 100,
        // 200, then 300 instead of 400.
        BackoffThrottler throttler = new BackoffThrottler(100, 2f, 300);
        AtomicInteger runs = new AtomicInteger();
        // The clock is moved 10 s forward before the first call, which then runs at once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        throttler.runThrottled(executor, runs::incrementAndGet);
        assertEquals(1, runs.get());
        // The immediate run has already doubled the interval from 100 to 200.
        assertEquals(200, throttler.getCurrentInterval());

        // clock still: both calls fall inside the interval and fold into one run 200 ms later
        throttler.runThrottled(executor, runs::incrementAndGet);
        ScheduledFuture<?> delayed = throttler.scheduledFuture;
        throttler.runThrottled(executor, runs::incrementAndGet);
        // The third call finds a pending run and reuses it instead of scheduling another.
        assertSame(delayed, throttler.scheduledFuture);
        assertEquals(1, runs.get());
        long delay = delayed.getDelay(TimeUnit.MILLISECONDS);
        // The delay is what is left of the 200 ms interval, measured by the executor, so it is
        // above 100 and at most 200.
        assertTrue("delay " + delay, delay > 100 && delay <= 200);

        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        delayed.get(5, TimeUnit.SECONDS);
        assertEquals(2, runs.get());
        // The delayed run grows the interval to 400, which the cap brings down to 300.
        assertEquals(300, throttler.getCurrentInterval());

        // Once a full 300 ms has passed, a call runs at once, and the interval stays at its cap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        throttler.runThrottled(executor, runs::incrementAndGet);
        assertEquals(3, runs.get());
        assertEquals(300, throttler.getCurrentInterval());

        // a delayed run whose delay ends while the system clock has not moved is scheduled again
        throttler.runThrottled(executor, runs::incrementAndGet);
        // The future completes without running the task, because the shadow clock has not moved,
        // and a new run is scheduled.
        throttler.scheduledFuture.get(5, TimeUnit.SECONDS);
        assertEquals(3, runs.get());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // Waits up to 5 s of real time for the rescheduled run after the clock moves.
        for (long end = System.currentTimeMillis() + 5000; runs.get() < 4 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(4, runs.get());
    }

    @Test
    public void delayedRunnerKeepsOnlyTheLatestRunnable() throws Exception {
        // Every scheduled runnable waits 50 ms.
        DelayedRunner runner = new DelayedRunner(executor, 50, TimeUnit.MILLISECONDS);
        List<String> ran = new CopyOnWriteArrayList<>();
        runner.schedule(() -> ran.add("first"));
        ScheduledFuture<?> first = runner.future;
        // Scheduling again cancels the pending future, so only the latest runnable ever runs.
        runner.schedule(() -> ran.add("second"));
        runner.future.get(5, TimeUnit.SECONDS);
        assertTrue(first.isCancelled());
        assertEquals(List.of("second"), ran);
    }
}
