/*
 * Inbound stage that runs the body of each packet through the supplied cipher and stores the UTF-8
 * result in bodyText, leaving body as received. Empty bodies and commands in NO_DECRYPT_TYPES are
 * skipped. A failure is logged and sent to the listener as a DecryptFailure, and the packet is
 * forwarded either way.
 */
package protocol.codec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import connection.ConnectCallback;

import crypto.BytesCipher;

import model.Packet;

import protocol.Commands;

import support.util.Logger;
import support.util.NetUtil;

import java.util.Arrays;
import java.util.List;

/**
 * in: {@link Packet}
 * out: {@link Packet}
 */
public class DecryptHandler extends SimpleChannelInboundHandler<Packet> implements ProtocolComponent {
    /**
     * COMPRESSED is listed, so those bodies reach BodyDecompressHandler without going through the
     * cipher; PLAIN and RAW bodies are also left alone.
     */
    public static final List<UInt16> NO_DECRYPT_TYPES = Arrays.asList(
            Commands.PLAIN,
            Commands.COMPRESSED,
            Commands.RAW
    );
    public final ConnectCallback listener;
    public final BytesCipher<byte[], byte[]> decrypter;

    public DecryptHandler(ConnectCallback listener, BytesCipher<byte[], byte[]> decrypter) {
        super(Packet.class);
        this.listener = listener;
        this.decrypter = decrypter;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        decryptMessage(msg);
        ctx.fireChannelRead(msg);
    }

    public final void decryptMessage(Packet msg) {
        if (NetUtil.isEmpty(msg.body)) {
            return;
        }
        if (NO_DECRYPT_TYPES.contains(msg.command)) {
            return;
        }
        try {
            // Any exception from the cipher or from the UTF-8 decode lands in the catch below, and
            // bodyText then keeps its earlier value.
            msg.bodyText = NetUtil.decodeUtf8(decrypter.apply(msg.body));
        } catch (Exception e) {
            Logger.error("MsgDecrypt", "decrypt failed", e);
            listener.onEvent(new DecryptFailure(e, msg));
        }
    }

    public static class DecryptFailure {
        public final Throwable cause;
        public final Packet packet;

        public DecryptFailure(Throwable cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
