/*
 * Inbound Netty stage that gunzips a packet's body when its command is in COMPRESSED_TYPES and the
 * body is not empty, storing the UTF-8 text in bodyText while body keeps the compressed bytes. The
 * packet is always passed on to the next inbound handler, whether decompression ran, was skipped
 * or failed.
 */
package protocol.codec;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import connection.ConnectCallback;

import model.Packet;

import protocol.Commands;

import support.util.IoUtil;
import support.util.Logger;
import support.util.NetUtil;

import java.util.Arrays;
import java.util.List;

/**
 * in: {@link Packet}
 * out: {@link Packet}
 */
public class BodyDecompressHandler extends SimpleChannelInboundHandler<Packet>
        implements ProtocolComponent {

    /**
     * Only commands in this list are gunzipped; every other command passes through with bodyText
     * as it was.
     */
    public static final List<UInt16> COMPRESSED_TYPES = Arrays.asList(
            Commands.COMPRESSED
    );
    public final ConnectCallback listener;

    public BodyDecompressHandler(ConnectCallback listener) {
        super(Packet.class);
        this.listener = listener;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        decompressMessage(msg);
        ctx.fireChannelRead(msg);
    }

    public void decompressMessage(Packet msg) {
        // An empty body has nothing to inflate, so it is returned before the command check.
        if (NetUtil.isEmpty(msg.body)) {
            return;
        }
        if (!COMPRESSED_TYPES.contains(msg.command)) {
            return;
        }
        try {
            byte[] uncompressedBody = IoUtil.gunzip(msg.body);
            msg.bodyText = NetUtil.decodeUtf8(uncompressedBody);
        } catch (Exception e) {
            Logger.error("MsgBodyDecoder", "解压消息体失败: " + msg, e);
            // After reporting a DecompressFailure the packet is still forwarded, so later handlers
            // must cope with a bodyText that was not set here.
            listener.onEvent(new DecompressFailure(e, msg));
        }
    }

    public static class DecompressFailure {
        public final Exception cause;
        public final Packet packet;

        public DecompressFailure(Exception cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
