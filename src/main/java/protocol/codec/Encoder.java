/*
 * Outbound encoder that writes a Packet into one heap buffer: the header fields in a fixed order,
 * a UInt16 body length and the body, then a VarLength meta length and the meta bytes when the
 * flags mark an extra section. This order must match what FrameDecoder.parseFrame reads back. When
 * body or meta bytes are empty but matching text is set, the text is UTF-8 encoded into the packet
 * first, so serialize changes the packet it is given.
 */
package protocol.codec;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

import types.VarLength;

import model.Packet;

import protocol.ProtocolFlags;

import support.util.NetUtil;

/**
 * in: {@link Packet}
 * out: {@link ByteBuf}
 */
public class Encoder extends MessageToMessageEncoder<Packet> implements ProtocolComponent {
    public Encoder() {
        super(Packet.class);
    }

    public @NonNull
    ByteBuf serialize(Packet frame) {
        // totalLength only sets the starting capacity; an Unpooled heap buffer grows if more is
        // written.
        ByteBuf buf = Unpooled.buffer(frame.totalLength());
        frame.flags.write(buf);
        frame.version.write(buf);
        frame.format.write(buf);
        frame.command.write(buf);
        frame.sequence.write(buf);
        frame.userId.write(buf);
        frame.sessionId.write(buf);
        frame.status.write(buf);
        if (NetUtil.isEmpty(frame.body) && !TextUtils.isEmpty(frame.bodyText)) {
            frame.body = NetUtil.toUtf8Bytes(frame.bodyText);
        }
        // bodyLength is recomputed from the bytes actually written, so any value already on the
        // packet is overwritten.
        frame.bodyLength = UInt16.valueOf(frame.body.length);
        frame.bodyLength.write(buf);
        buf.writeBytes(frame.body);
        // The meta section is written only when the flags say so; meta bytes on a packet without
        // that flag are dropped.
        if (ProtocolFlags.hasExtra(frame.flags.value())) {
            if (NetUtil.isEmpty(frame.meta) && !TextUtils.isEmpty(frame.metaText)) {
                frame.meta = NetUtil.toUtf8Bytes(frame.metaText);
            }
            frame.metaLength = VarLength.valueOf(frame.meta.length);
            frame.metaLength.write(buf);
            buf.writeBytes(frame.meta);
        }
        return buf;
    }

    @Override
    public void encode(ChannelHandlerContext ctx, Packet msg, List<Object> out) {
        out.add(serialize(msg));
    }
}
