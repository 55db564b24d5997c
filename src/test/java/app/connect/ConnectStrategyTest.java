/*
 * Exercises SimpleConnectStrategy and ParallelConnectStrategy against real loopback sockets.
 * server() binds a Netty server on a free port, and closedPort() yields a port nothing listens on.
 * RecordingCallback, built with the addresses to try, records start, success and error events that
 * next(timeout) hands back in order. An AppContext is installed before each test, and the offline
 * case depends on its ConnectivityManager. One NioEventLoopGroup serves both the servers and the
 * client Bootstrap and is shut down after each test.
 */
package app.connect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.address.HostAddress;
import com.wellara.luban.comm.conn.core.InkeConnException;
import connection.RecordingCallback;
import core.*;
import io.netty.bootstrap.*;
import io.netty.channel.*;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.*;
import io.netty.util.concurrent.ImmediateEventExecutor;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectStrategyTest {
    /**
     * An initializer that adds no handlers, so channels connect and accept without processing any
     * data.
     */
    private static final ChannelHandler NOTHING = new ChannelInitializer<Channel>() {
        @Override
        protected void initChannel(Channel ch) {
        }
    };
    private EventLoopGroup group;
    private Bootstrap bootstrap;

    @Before
    public void setUp() {
        AppContextHolder.set(new AppContext(RuntimeEnvironment.getApplication(), null, false));
        group = new NioEventLoopGroup(2);
        bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(NOTHING);
    }

    @After
    public void tearDown() {
        // A zero quiet period and a one-second timeout keep shutdown quick. Waiting lets every
        // server and client channel close before the next test starts.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        // Clearing the holder keeps this test's context out of later tests.
        AppContextHolder.set(null);
    }

    private HostAddress server() throws Exception {
        // Servers bound here are never closed directly; they go down with the event loop group in
        // tearDown.
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(NOTHING).bind("127.0.0.1", 0).sync().channel();
        return new HostAddress("127.0.0.1", ((InetSocketAddress) server.localAddress()).getPort());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to five seconds and returns quietly on timeout, so callers
        // assert afterwards to report a failure.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    private static HostAddress closedPort() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port that was just free, so a
        // connect to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return new HostAddress("127.0.0.1", s.getLocalPort());
        }
    }

    @Test
    public void simpleReportsStartThenSuccessToListeningPort() throws Exception {
        HostAddress address = server();
        RecordingCallback callback = new RecordingCallback(address);
        SimpleConnectStrategy strategy = new SimpleConnectStrategy();
        strategy.connect(bootstrap, callback);
        assertEquals("start", callback.next(5000));
        assertEquals("success " + address, callback.next(5000));
        assertTrue(strategy.getChannel().isActive());
        assertFalse(strategy.isConnecting());
        strategy.disconnect();
        // disconnect closes asynchronously, so the test waits on the close future before expecting
        // getChannel to be null.
        strategy.connectFuture.channel().closeFuture().await(5000);
        assertNull(strategy.getChannel());
    }

    @Test
    public void simpleReportsErrorForClosedPortMissingNetworkAndInvalidAddress() throws Exception {
        RecordingCallback refused = new RecordingCallback(closedPort());
        new SimpleConnectStrategy().connect(bootstrap, refused);
        assertEquals("start", refused.next(5000));
        // A refused TCP connect surfaces as Netty's AnnotatedConnectException and is reported by
        // its simple class name.
        assertEquals("error AnnotatedConnectException", refused.next(5000));

        RecordingCallback invalid = new RecordingCallback(new HostAddress("", 0));
        new SimpleConnectStrategy().connect(bootstrap, invalid);
        // next(0) leaves no time to wait, so start and the address error must both be recorded
        // before connect returns.
        assertEquals("start", invalid.next(0));
        // An empty host with port 0 is rejected as InkeConnException.InvalidConnAddressException,
        // kept in the callback's error field.
        assertTrue(invalid.error instanceof InkeConnException.InvalidConnAddressException);

        // Removing the active network makes the strategy fail with NoNetWorkException even though
        // a server is listening.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecordingCallback offline = new RecordingCallback(server());
        new SimpleConnectStrategy().connect(bootstrap, offline);
        assertEquals("start", offline.next(0));
        assertEquals("error NoNetWorkException", offline.next(0));
    }

    @Test
    public void parallelKeepsFirstSuccessAndClosesTheOthers() throws Exception {
        HostAddress a = server(), b = server();
        // Two listening servers and one refused port: one of the servers must win, and the refused
        // attempt must not produce an error.
        RecordingCallback callback = new RecordingCallback(a, b, closedPort());
        ParallelConnectStrategy strategy = new ParallelConnectStrategy();
        strategy.connect(bootstrap, callback);
        assertEquals("start", callback.next(5000));
        String success = callback.next(5000);
        assertTrue(success, success.equals("success " + a) || success.equals("success " + b));
        int winnerPort = Integer.parseInt(success.substring(success.lastIndexOf(':') + 1));
        // One future exists per address, the failing one included.
        assertEquals(3, strategy.connectFutures.size());
        List<Channel> active = new ArrayList<>();
        // Losing channels are closed asynchronously, so the check repeats until exactly one stays
        // active.
        waitFor(() -> {
            active.clear();
            for (ChannelFuture f : strategy.connectFutures) {
                if (f.channel().isActive()) active.add(f.channel());
            }
            return active.size() == 1;
        });
        assertEquals(1, active.size());
        assertSame(active.get(0), strategy.getChannel());
        assertEquals(winnerPort, ((InetSocketAddress) active.get(0).remoteAddress()).getPort());
        // No second success or late error may follow within 300 ms.
        assertNull(callback.next(300));
    }

    @Test
    public void parallelWinnerCancelsTheAttemptsStartedAfterIt() throws Exception {
        RecordingCallback callback = new RecordingCallback(server(), server());
        // A promise on an embedded channel with an immediate executor never completes on its own,
        // so only the strategy cancelling it can make it done.
        ChannelPromise pending = new DefaultChannelPromise(new EmbeddedChannel(), ImmediateEventExecutor.INSTANCE);
        // the first attempt connects; the second starts once the first's success had time to land
        Bootstrap secondStartsLate = new Bootstrap() {
            private boolean started;

            @Override
            public ChannelFuture connect(String host, int port) {
                if (!started) {
                    started = true;
                    return bootstrap.connect(host, port);
                }
                // Spins for up to 500 ms until the callback's events show a success, so the winner
                // is already known when this attempt is returned.
                for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end
                        && !callback.events.toString().contains("success"); ) {
                    Thread.yield();
                }
                return pending;
            }
        };
        new ParallelConnectStrategy().connect(secondStartsLate, callback);
        waitFor(pending::isDone);
        // The strategy must cancel an attempt that is still pending after another one has won.
        assertTrue(pending.isCancelled());
    }

    @Test
    public void parallelReportsOneErrorListingEveryFailure() throws Exception {
        HostAddress a = closedPort(), b = closedPort();
        // A null entry and a host with port -1 join two refused ports. Every attempt fails, yet
        // the callback gets one InkeConnException.
        RecordingCallback callback = new RecordingCallback(a, b, null, new HostAddress("h", -1));
        new ParallelConnectStrategy().connect(bootstrap, callback);
        assertEquals("start", callback.next(5000));
        assertEquals("error InkeConnException", callback.next(5000));
        String message = callback.error.getMessage();
        // The combined message must name each refused port, for example ":40123".
        assertTrue(message, message.contains(":" + a.port) && message.contains(":" + b.port));
        assertNull(callback.next(300));
    }
}
