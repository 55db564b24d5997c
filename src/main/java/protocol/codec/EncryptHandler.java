/*
 * Outbound stage that encrypts a Packet's body in place with the supplied cipher on write, then
 * forwards the same message object; non-Packet messages go straight through. Commands in
 * NO_ENCRYPT_TYPES are skipped. If body is empty but bodyText is set, the text is UTF-8 encoded
 * into body first, so the cipher sees the bytes Encoder would otherwise build from the text. If
 * the cipher throws, an EncryptFailure goes to the listener, the body is left as it was and the
 * write still goes ahead.
 */
package protocol.codec;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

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
public class EncryptHandler extends ChannelOutboundHandlerAdapter
        implements ProtocolComponent {
    /**
     * COMPRESSED is not in this list, so compressed commands are encrypted on the way out, whereas
     * DecryptHandler skips them on the way in.
     */
    public static final List<UInt16> NO_ENCRYPT_TYPES = Arrays.asList(
            Commands.PLAIN,
            Commands.RAW,
            Commands.OUTBOUND_PLAIN
    );

    public final BytesCipher<byte[], byte[]> encrypter;
    public final ConnectCallback listener;

    public EncryptHandler(ConnectCallback listener, BytesCipher<byte[], byte[]> encrypter) {
        this.encrypter = encrypter;
        this.listener = listener;
    }

    public final void encryptMessage(Packet frame) {
        if (NO_ENCRYPT_TYPES.contains(frame.command)) {
            return;
        }
        if (NetUtil.isEmpty(frame.body)
                && !TextUtils.isEmpty(frame.bodyText)) {
            frame.body = NetUtil.toUtf8Bytes(frame.bodyText);
        }
        // Checked again after the text step so the cipher is never called with an empty body.
        if (NetUtil.isEmpty(frame.body)) {
            return;
        }
        try {
            frame.body = encrypter.apply(frame.body);
        } catch (Exception e) {
            Logger.error("MsgEncrypt", "encrypt", e);
            listener.onEvent(new EncryptFailure(e, frame));
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet) {
            encryptMessage((Packet) msg);
        }
        // super.write passes msg and promise to the next outbound handler whether or not
        // encryption succeeded.
        super.write(ctx, msg, promise);
    }

    public static class EncryptFailure {
        public final Throwable cause;
        public final Packet packet;

        public EncryptFailure(Throwable cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
