package examples;

import static org.junit.Assert.assertEquals;

import app.address.HostAddress;
import app.channel.stats.ChannelStats;
import app.connect.*;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import connection.ConnectCallback;
import core.*;
import crypto.BytesCipher;
import io.netty.bootstrap.*;
import io.netty.channel.*;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.*;
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import model.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import protocol.Commands;
import protocol.codec.*;
import support.util.*;

/**
 * The caller's part: a local server and a client sharing an AES key; the client connects through
 * both strategies, reports to ChannelStats, and packets go both ways. Prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class LongConnectionExampleTest {
    /**
     * The key is the string's 16 bytes, so the cipher is AES-128.
     */
    static final SecretKeySpec KEY = new SecretKeySpec("example-key-0123".getBytes(), "AES");

    /** AES-GCM: a fresh 12-byte IV, then the ciphertext. */
    static BytesCipher<byte[], byte[]> cipher(boolean encrypt) {
        // A 5-byte body seals to 12 + 5 + 16 = 33 bytes: the IV, the ciphertext and the 128-bit
        // tag. Decryption takes the IV from the first 12 bytes and opens the rest, so input
        // shorter than 28 bytes can't decrypt.
        return in -> {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            if (!encrypt) {
                c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, in, 0, 12));
                return c.doFinal(in, 12, in.length - 12);
            }
            byte[] iv = new byte[12];
            // Each message gets a new random IV, because GCM must not reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
            // copyOf puts the IV at the front of an array already sized for the whole message, and
            // arraycopy fills in the sealed bytes after it.
            byte[] sealed = c.doFinal(in), out = Arrays.copyOf(iv, 12 + sealed.length);
            System.arraycopy(sealed, 0, out, 12, sealed.length);
            return out;
        };
    }

    /** Both sides' codecs; the last handler (a new one per channel) gets the packets. */
    static ChannelHandler pipeline(ConnectCallback events, boolean client, Supplier<ChannelHandler> last) {
        return new ChannelInitializer<Channel>() {
            protected void initChannel(Channel ch) {
                // Both sides decode frames, encode and decrypt; only the client adds encrypting
                // and decompressing, which is why the server's handler ciphers its echo body
                // itself.
                ch.pipeline().addLast(new FrameDecoder(true), new Encoder(), new DecryptHandler(events, cipher(false)));
                if (client) {
                    ch.pipeline().addLast(new EncryptHandler(events, cipher(true)), new BodyDecompressHandler(events));
                }
                // last is called once per channel, so every connection, client or server, gets its
                // own inbound handler.
                ch.pipeline().addLast(last.get());
            }
        };
    }

    /** Hands out addresses in turn; reports connects to ChannelStats. */
    record Callback(ChannelStats stats, CountDownLatch done, AtomicInteger next, HostAddress... addresses)
            implements ConnectCallback {
        /**
         * The latch counts down on success, cancel or error, so awaiting done returns after the
         * first outcome.
         */
        Callback(ChannelStats stats, HostAddress... addresses) {
            this(stats, new CountDownLatch(1), new AtomicInteger(), addresses);
        }

        public void onStart() { stats.onConnectStart(); }
        /**
         * The shared counter rotates through the addresses: given refusing and server, it hands
         * out refusing, server, refusing, and so on.
         */
        public HostAddress nextAddress() { return addresses[next.getAndIncrement() % addresses.length]; }
        public void onSuccess(HostAddress a, long cost) { stats.onConnectSuccess(a, cost); done.countDown(); }
        public void onCancelled(HostAddress a, long cost) { stats.onConnectCanceled(a, cost); done.countDown(); }
        public void onError(Throwable e, long cost) { stats.onConnectFailed(e, cost); done.countDown(); }
        public void onEvent(Object event) { stats.onUserEvent(event); }
    }

    @Test
    public void clientAndServerExchangePackets() throws Exception {
        // Installs an app context whose logger prints to standard output; the finally block sets
        // it back to null so later tests don't inherit it.
        AppContextHolder.set(new AppContext(RuntimeEnvironment.getApplication(), new LogSink.NoOpLogSink() {
            public void debug(String tag, String m) { System.out.println("D/" + tag + ": " + m); }
            public void info(String tag, String m) { System.out.println("I/" + tag + ": " + m); }
            public void error(String tag, String m, Throwable e) { System.out.println("E/" + tag + ": " + m + " " + e); }
        }, true));
        ChannelStats stats = new ChannelStats("example");
        // This Callback has no addresses and serves only as the event sink passed to the handlers;
        // asking it for an address would throw on the modulo by zero.
        Callback events = new Callback(stats);
        EventLoopGroup group = new NioEventLoopGroup(2);
        BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
        try {
            // The server answers each packet with an echo it ciphers and an unciphered gzipped COMPRESSED copy.
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(pipeline(events, false, () -> new SimpleChannelInboundHandler<Packet>() {
                        protected void channelRead0(ChannelHandlerContext ctx, Packet in) throws Exception {
                            System.out.println("server got: " + in.bodyText);
                            Packet echo = new Packet(), zipped = new Packet();
                            echo.command = in.command;
                            echo.body = cipher(true).apply(NetUtil.toUtf8Bytes("echo: " + in.bodyText));
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // Closing the GZIP stream in try-with-resources writes its trailer
                            // before the bytes are taken.
                            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                                gz.write(NetUtil.toUtf8Bytes("zipped: " + in.bodyText));
                            }
                            zipped.command = Commands.COMPRESSED;
                            zipped.body = bytes.toByteArray();
                            // write only queues the echo, and writeAndFlush then sends both in
                            // order, so the client reads the echo before the zipped copy, as its
                            // loop expects.
                            ctx.write(echo);
                            ctx.writeAndFlush(zipped);
                        }
                    })).bind("127.0.0.1", 0).sync().channel();
            HostAddress serverAddress = new HostAddress("127.0.0.1", ((InetSocketAddress) server.localAddress()).getPort());
            // Binding to port 0 and closing at once leaves a port with no listener, so a connect
            // to it is refused.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            HostAddress refusing = new HostAddress("127.0.0.1", closed.getLocalPort());
            Bootstrap client = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(pipeline(events, true, () -> new SimpleChannelInboundHandler<Packet>() {
                        public void channelActive(ChannelHandlerContext ctx) { stats.onChannelActive(); }
                        protected void channelRead0(ChannelHandlerContext ctx, Packet p) {
                            stats.onChannelRead(p);
                            received.add(p);
                        }
                    }));

            // One address through SimpleConnectStrategy; a refusing port and the server in parallel.
            ConnectStrategy[] strategies = {new SimpleConnectStrategy(), new ParallelConnectStrategy()};
            Callback[] callbacks = {new Callback(stats, serverAddress), new Callback(stats, refusing, serverAddress)};
            for (int i = 0; i < 2; i++) {
                strategies[i].connect(client, callbacks[i]);
                callbacks[i].done().await(5, TimeUnit.SECONDS);
                Packet hello = new Packet();
                hello.command = UInt16.valueOf(10);
                hello.sequence = NetUtil.nextSequence();
                hello.bodyText = "hello from " + strategies[i].getClass().getSimpleName();
                strategies[i].getChannel().writeAndFlush(hello);
                for (String expected : new String[]{"echo: ", "zipped: "}) {
                    // Replies come from the queue the client handler fills; each body must equal
                    // the prefix plus the hello text, for example "echo: hello from
                    // SimpleConnectStrategy".
                    Packet reply = received.poll(5, TimeUnit.SECONDS);
                    System.out.println("client got (command " + reply.command + "): " + reply.bodyText);
                    assertEquals(expected + hello.bodyText, reply.bodyText);
                }
                strategies[i].disconnect();
            }
            stats.onShutdown();
            // Two connect attempts and two successes, one of each per strategy; the four reads are
            // the echo and the zipped reply from each of the two rounds.
            assertEquals(2, stats.totalConnectTimes);
            assertEquals(2, stats.successConnectTimes);
            assertEquals(4, stats.receiveMsgCount);
        } finally {
            // A quiet period of zero and a one-second timeout keep shutdown short, and it runs
            // even when an assertion fails.
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            AppContextHolder.set(null);
        }
    }
}
