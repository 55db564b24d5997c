/*
 * Tests the packet codec with Netty EmbeddedChannels. send pushes packets through EncryptHandler
 * and Encoder and joins every outbound buffer into one byte array. receive feeds bytes through
 * FrameDecoder, DecryptHandler and BodyDecompressHandler and returns the first decoded Packet.
 * ENCRYPT and DECRYPT form a reversible cipher whose output is easy to recognise, so the tests can
 * see which commands get ciphered in each direction. All handlers report to one RecordingCallback,
 * whose userEvents gather failures in order across a test.
 */
package protocol.codec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import connection.RecordingCallback;
import crypto.BytesCipher;
import io.netty.buffer.*;
import io.netty.channel.embedded.EmbeddedChannel;
import model.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.*;
import types.*;

import java.io.*;
import java.net.ProtocolException;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    /**
     * A command the tests use for a packet that is ciphered in both directions.
     */
    private static final UInt16 SECRET = UInt16.valueOf(100);
    /** Marker byte in front, every bit flipped; DECRYPT refuses bytes without the marker. */
    private static final BytesCipher<byte[], byte[]> ENCRYPT = in -> {
        // The output is one byte longer than the input: {0x41} becomes {0x7E, 0xBE}.
        byte[] out = new byte[in.length + 1];
        out[0] = 0x7E;
        for (int i = 0; i < in.length; i++) out[i + 1] = (byte) ~in[i];
        return out;
    };
    private static final BytesCipher<byte[], byte[]> DECRYPT = in -> {
        if (in[0] != 0x7E) throw new IllegalArgumentException("not ciphered");
        byte[] out = new byte[in.length - 1];
        for (int i = 0; i < out.length; i++) out[i] = (byte) ~in[i + 1];
        return out;
    };

    private final RecordingCallback callback = new RecordingCallback();

    private static Packet packet(UInt16 command, String text, byte[] body) {
        Packet p = new Packet();
        p.command = command;
        p.bodyText = text;
        // A null body leaves the Packet's own default body in place.
        if (body != null) p.body = body;
        return p;
    }

    private byte[] send(BytesCipher<byte[], byte[]> cipher, Packet... packets) {
        // Outbound writes pass the handlers from last to first, so EncryptHandler ciphers each
        // Packet before Encoder turns it into bytes.
        EmbeddedChannel out = new EmbeddedChannel(new Encoder(), new EncryptHandler(callback, cipher));
        out.writeOutbound((Object[]) packets);
        ByteBuf all = Unpooled.buffer();
        // Copies each outbound buffer into one buffer and releases it; readOutbound returns null
        // once all have been read.
        for (ByteBuf b; (b = out.readOutbound()) != null; b.release()) all.writeBytes(b);
        return ByteBufUtil.getBytes(all);
    }

    private Packet receive(byte[] wire) {
        // Inbound bytes pass in the listed order: split into frames, decipher, then gunzip.
        EmbeddedChannel in = new EmbeddedChannel(new FrameDecoder(true),
                new DecryptHandler(callback, DECRYPT), new BodyDecompressHandler(callback));
        in.writeInbound(Unpooled.wrappedBuffer(wire));
        // Returns only the first decoded packet, or null if none came out.
        return in.readInbound();
    }

    private static String text(byte[] wire) {
        return new String(wire, UTF_8);
    }

    @Test
    public void framesRoundTripWithAndWithoutMetaAcrossSplitAndJoinedReads() throws Exception {
        Packet plain = packet(Commands.PLAIN, "hello", null);
        plain.sequence = UInt16.valueOf(65000);
        plain.userId = VarLength.valueOf(123456789);
        plain.status = UInt16.valueOf(7);
        Packet withMeta = packet(Commands.RAW, "body", null);
        withMeta.flags = CommandId.valueOf(ProtocolFlags.EXTRA);
        withMeta.metaText = "{\"m\":1}";
        byte[] wire = send(ENCRYPT, plain, withMeta);
        // 25 + 35 bytes: frame 1 is a 20-byte header plus the 5 bytes of "hello" sent in clear,
        // and frame 2 holds the 4-byte body and 7-byte meta text of the EXTRA packet.
        assertEquals(25 + 35, wire.length);
        // The unsigned short at offset 18 is frame 1's body length, 5.
        assertEquals(5, Unpooled.wrappedBuffer(wire).getUnsignedShort(18));

        // the first read ends inside the header, the second joins the rest of frame 1 with frame 2
        EmbeddedChannel in = new EmbeddedChannel(new FrameDecoder(true));
        // Seven bytes end inside the header, so no packet comes out yet.
        in.writeInbound(Unpooled.wrappedBuffer(wire, 0, 7));
        assertNull(in.readInbound());
        // This read completes frame 1 and all but the last 3 bytes of frame 2, so exactly one
        // packet comes out.
        in.writeInbound(Unpooled.wrappedBuffer(wire, 7, wire.length - 10));
        Packet first = in.readInbound();
        assertNull(in.readInbound());
        in.writeInbound(Unpooled.wrappedBuffer(wire, wire.length - 3, 3));
        Packet second = in.readInbound();

        assertEquals("hello", text(first.body));
        assertEquals(Commands.PLAIN, first.command);
        // 65000 survives because the sequence is kept as an unsigned 16-bit value.
        assertEquals(65000, first.sequence.intValue());
        assertEquals(123456789, first.userId.value);
        assertEquals(7, first.status.intValue());
        // Without the EXTRA flag there is no meta, so metaText stays null.
        assertNull(first.metaText);
        assertEquals("body", text(second.body));
        assertEquals("{\"m\":1}", second.metaText);
    }

    @Test(expected = io.netty.handler.codec.CorruptedFrameException.class)
    public void aMetaLengthThatTakesTheFramePastTheIntRangeIsCorrupt() {
        // An EXTRA header (flag byte, then 19 zero bytes) followed by a meta length of 2147483637.
        // Adding the 24 bytes in front gives 2147483661, which is past Integer.MAX_VALUE, so the
        // decoder must reject the frame rather than let the length wrap.
        ByteBuf header = Unpooled.buffer().writeByte(ProtocolFlags.EXTRA).writeZero(19).writeInt(Integer.MAX_VALUE - 10);
        new EmbeddedChannel(new FrameDecoder(true)).writeInbound(header);
    }

    @Test(expected = ProtocolException.class)
    public void verifyRejectsLengthsThatDisagree() throws Exception {
        // A 5-byte body declared as 4 bytes long.
        Packet p = packet(Commands.PLAIN, null, new byte[5]);
        p.bodyLength = UInt16.valueOf(4);
        p.verify();
    }

    @Test
    public void cipherOutAndInverseInGiveBackTheBodyTextExceptWherePlainRawAndCompressedSkip() throws Exception {
        byte[] wire = send(ENCRYPT, packet(SECRET, "top secret", null));
        assertFalse(text(wire).contains("top secret"));
        assertEquals("top secret", receive(wire).bodyText);
        // PLAIN, RAW and OUTBOUND_PLAIN are sent without ciphering, so each body ends the frame in
        // clear.
        for (UInt16 command : new UInt16[]{Commands.PLAIN, Commands.RAW, Commands.OUTBOUND_PLAIN}) {
            assertTrue(text(send(ENCRYPT, packet(command, "clear", null))).endsWith("clear"));
        }
        // COMPRESSED bodies are ciphered on the way out.
        assertFalse(text(send(ENCRYPT, packet(Commands.COMPRESSED, "hidden", null))).contains("hidden"));
        // inbound PLAIN and RAW are not deciphered (DECRYPT would refuse them); OUTBOUND_PLAIN is
        assertNull(receive(send(ENCRYPT, packet(Commands.PLAIN, "clear", null))).bodyText);
        assertNull(receive(send(ENCRYPT, packet(Commands.RAW, "clear", null))).bodyText);
        // An OUTBOUND_PLAIN body goes out unciphered, so it is ciphered here in advance; on the
        // way in, DECRYPT turns it back into "answer".
        byte[] ciphered = ENCRYPT.apply("answer".getBytes(UTF_8));
        assertEquals("answer", receive(send(ENCRYPT, packet(Commands.OUTBOUND_PLAIN, null, ciphered))).bodyText);
        // None of these sends or receives raised a failure event.
        assertTrue(callback.userEvents.isEmpty());
    }

    @Test
    public void gzipBodyOfCompressedPacketBecomesBodyText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write("压缩 text".getBytes(UTF_8));
        }
        Packet p = packet(Commands.COMPRESSED, null, bytes.toByteArray());
        // The identity cipher leaves no 0x7E marker, which DECRYPT would refuse. The text still
        // comes back, so inbound COMPRESSED bodies skip deciphering, are gunzipped and are decoded
        // as UTF-8.
        assertEquals("压缩 text", receive(send(in -> in, p)).bodyText);
    }

    @Test
    public void failuresReachOnEventWithTheFailure() {
        IllegalStateException boom = new IllegalStateException("boom");
        // A throwing cipher turns into the first event, an EncryptFailure that carries the same
        // exception instance.
        send(in -> { throw boom; }, packet(SECRET, "x", null));
        assertSame(boom, ((EncryptHandler.EncryptFailure) callback.userEvents.get(0)).cause);

        // The identity cipher sends SECRET with no marker, so DECRYPT throws. The packet is still
        // passed on with a null bodyText, and the second event points at that same packet.
        Packet got = receive(send(in -> in, packet(SECRET, "plain", null)));
        DecryptHandler.DecryptFailure decrypt = (DecryptHandler.DecryptFailure) callback.userEvents.get(1);
        assertEquals("not ciphered", decrypt.cause.getMessage());
        assertSame(got, decrypt.packet);
        assertNull(got.bodyText);

        // A ciphered COMPRESSED body is not gzip, so the third event is a DecompressFailure caused
        // by an IOException rather than a decipher failure.
        receive(send(ENCRYPT, packet(Commands.COMPRESSED, null, new byte[]{1, 2, 3})));
        Object gunzip = callback.userEvents.get(2);
        assertTrue(((BodyDecompressHandler.DecompressFailure) gunzip).cause instanceof IOException);
    }
}
