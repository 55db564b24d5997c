/*
 * Tests static helpers of NetUtil, IoUtil and Logger. Parse strictness and log output both depend
 * on the AppContext in AppContextHolder, so parse installs a new one with the test's sink and
 * debug flag before each call, and tearDown clears it. The other tests cover sequence numbers, id
 * caching, MD5 hex, pipeline cleanup and gzip.
 */
package support.util;

import static org.junit.Assert.*;

import core.*;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.codec.*;

import java.io.*;
import java.util.*;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private final RecordingLogSink sink = new RecordingLogSink();

    private List<String> parse(boolean debug, String json) {
        AppContextHolder.set(new AppContext(null, sink, debug));
        List<String> got = new ArrayList<>();
        // Each object handed to the callback is recorded by its toString.
        NetUtil.parseJsonMessages(json, o -> got.add(o.toString()));
        return got;
    }

    @After
    public void tearDown() {
        AppContextHolder.set(null);
    }

    @Test
    public void parseJsonMessagesDeliversBusBufArrayObjectOrTheWholeMessage() {
        // A bus_buf array yields each element, a bus_buf object yields itself, a bus_buf string
        // yields the whole message, and empty text yields nothing, even in debug.
        assertEquals(List.of("{\"a\":1}", "{\"b\":2}"), parse(false, "{\"bus_buf\":[{\"a\":1},{\"b\":2}]}"));
        assertEquals(List.of("{\"a\":1}"), parse(false, "{\"bus_buf\":{\"a\":1}}"));
        assertEquals(List.of("{\"bus_buf\":\"text\"}"), parse(false, "{\"bus_buf\":\"text\"}"));
        assertEquals(List.of(), parse(true, ""));
        // an element that is not an object stops the walk after the earlier ones
        assertEquals(List.of("{\"a\":1}"), parse(false, "{\"bus_buf\":[{\"a\":1},7,{\"b\":2}]}"));
        // The element that stopped the walk is logged as an error under the tag MsgCenter.
        assertTrue(sink.has("E/MsgCenter: parseJson"));
    }

    @Test
    public void parseJsonMessagesIsStrictOnlyInDebug() {
        // Outside debug, text that is not JSON is dropped silently; in debug it throws.
        assertEquals(List.of(), parse(false, "not json"));
        try {
            parse(true, "not json");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // Broken JSON in debug throws a RuntimeException whose message is "impossible".
            parse(true, "{broken");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("impossible", expected.getMessage());
        }
    }

    @Test
    public void nextSequenceWrapsBelow65535AndOnOverflow() {
        // From 65533 the next values are 65534 and then 0, so 65535 is never handed out.
        NetUtil.sequence = 65533;
        assertEquals(65534, NetUtil.nextSequence().intValue());
        assertEquals(0, NetUtil.nextSequence().intValue());
        // Incrementing Integer.MAX_VALUE overflows, and nextSequence still gives 0 and then 1.
        NetUtil.sequence = Integer.MAX_VALUE;
        assertEquals(0, NetUtil.nextSequence().intValue());
        assertEquals(1, NetUtil.nextSequence().intValue());
    }

    @Test
    public void idForCachesTheFirstIdOfEachUidAndMd5HexIsLowercase() {
        String id = NetUtil.idFor(77);
        // The id has the form digits#digits@77$ followed by a possibly negative number.
        assertTrue(id, id.matches("\\d+#\\d+@77\\$-?\\d+"));
        // The same instance comes back for the same uid, because the first id is cached.
        assertSame(id, NetUtil.idFor(77));
        assertNotEquals(id, NetUtil.idFor(78));
        // The MD5 of "abc" comes out as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtil.md5Hex("abc"));
    }

    @Test
    public void removeCustomHandlersKeepsOtherHandlers() {
        ChannelInboundHandlerAdapter own = new ChannelInboundHandlerAdapter();
        EmbeddedChannel channel = new EmbeddedChannel(new FrameDecoder(true), own, new Encoder());
        // Only the codec's own handlers are removed; the unrelated handler stays in the pipeline.
        NetUtil.removeCustomHandlers(channel.pipeline());
        assertNull(channel.pipeline().get(FrameDecoder.class));
        assertNull(channel.pipeline().get(Encoder.class));
        assertSame(own, channel.pipeline().get(ChannelInboundHandlerAdapter.class));
    }

    @Test
    public void gunzipInflatesAndRejectsOtherBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(NetUtil.toUtf8Bytes("inflate me"));
        }
        assertEquals("inflate me", NetUtil.decodeUtf8(IoUtil.gunzip(bytes.toByteArray())));
        try {
            // Bytes that are not gzip make gunzip throw IOException.
            IoUtil.gunzip(NetUtil.toUtf8Bytes("plain"));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void loggerWritesToTheCurrentSink() {
        RecordingLogSink later = new RecordingLogSink();
        // Logger reads the sink from the holder on every call, so replacing the context redirects
        // the next line.
        AppContextHolder.set(new AppContext(null, sink, false));
        Logger.debug("T", "to first");
        AppContextHolder.set(new AppContext(null, later, false));
        Logger.error("T", "to second", null);
        assertEquals(List.of("D/T: to first"), sink.lines);
        // A null throwable is still appended, as " null".
        assertEquals(List.of("E/T: to second null"), later.lines);
    }
}
