/*
 * Stands in for a connection callback in tests: it rotates through the addresses it was built
 * with, and turns each lifecycle call into a string on a blocking queue so a test can wait for
 * them in order with next(millis). An error is also kept in a volatile field, and user events go
 * to a separate list; both can be read from the test thread.
 */
package connection;

import app.address.HostAddress;

import java.util.List;
import java.util.concurrent.*;

/** Test callback: hands out its addresses in turn and records what it is told. */
public class RecordingCallback implements ConnectCallback {
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    public final List<Object> userEvents = new CopyOnWriteArrayList<>();
    public volatile Throwable error;
    private final HostAddress[] addresses;
    private int next;

    public RecordingCallback(HostAddress... addresses) {
        this.addresses = addresses;
    }

    /** The next event, waiting up to the given milliseconds; null if none came. */
    public String next(long millis) throws InterruptedException {
        return events.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override public void onStart() { events.add("start"); }

    @Override public synchronized HostAddress nextAddress() {
        // With addresses a and b it returns a, b, a, and so on; with none it returns null.
        return addresses.length == 0 ? null : addresses[next++ % addresses.length];
    }

    @Override public void onSuccess(HostAddress address, long cost) { events.add("success " + address); }

    @Override public void onCancelled(HostAddress address, long cost) { events.add("cancelled " + address); }

    @Override public void onError(Throwable cause, long cost) {
        error = cause;
        events.add("error " + cause.getClass().getSimpleName());
    }

    @Override public void onEvent(Object event) { userEvents.add(event); }
}
