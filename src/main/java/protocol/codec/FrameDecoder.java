/*
 * Turns the inbound byte stream into Packets. The parent class cuts out one complete frame using a
 * big-endian 2-byte body length and, when the flags ask, a 4-byte extra length after the body.
 * parseFrame then reads the fields in the same order Encoder writes them. The frame slice is
 * released after parsing even if parsing throws, and with autoVerify set each packet's verify()
 * runs before it is returned.
 */
package protocol.codec;

import androidx.annotation.NonNull;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import model.Packet;

import protocol.ProtocolFlags;

import types.CommandId;
import types.VarLength;

import support.util.NetUtil;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * 解析协议帧
 */
public class FrameDecoder extends LengthFieldFrameDecoder implements ProtocolComponent {
    public final boolean autoVerify;

    public FrameDecoder(boolean autoVerify) {
        // The body length sits 2 + 8 + 8 = 18 bytes from the frame start and is 2 bytes wide, and
        // the extra length is 4 bytes.
        super(ByteOrder.BIG_ENDIAN, 2 + 8 + 8, 2, 4);
        this.autoVerify = autoVerify;
    }

    @Override
    public Packet decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf obj = (ByteBuf) super.decode(ctx, in);
        if (obj == null) {
            return null;
        }
        Packet frame;
        try {
            frame = parseFrame(obj);
        } finally {
            // The slice from super.decode carries its own reference, so it must be released here
            // even when parseFrame throws.
            ReferenceCountUtil.release(obj);
        }
        if (autoVerify) {
            frame.verify();
        }
        return frame;
    }

    @NonNull
    public final Packet parseFrame(ByteBuf frame) throws IOException {
        Packet packet = new Packet();
        packet.flags = CommandId.read(frame);
        packet.version = UInt16.read(frame);
        packet.format = CommandId.read(frame);
        packet.command = UInt16.read(frame);
        packet.sequence = UInt16.read(frame);
        packet.userId = VarLength.read(frame);
        packet.sessionId = VarLength.read(frame);
        packet.status = UInt16.read(frame);
        packet.bodyLength = UInt16.read(frame);
        // bodyLength comes from the frame itself, and readBytes throws if fewer bytes remain in
        // the slice.
        byte[] body = new byte[packet.bodyLength.intValue()];
        frame.readBytes(body);
        packet.body = body;
        if (ProtocolFlags.hasExtra(packet.flags.value())) {
            packet.metaLength = VarLength.read(frame);
            // slice neither copies nor moves frame's reader index, and it throws if
            // metaLength.value reaches past the frame.
            ByteBuf metaData = frame.slice(frame.readerIndex(), packet.metaLength.value);
            byte[] metas = new byte[metaData.readableBytes()];
            metaData.readBytes(metas);
            packet.meta = metas;
            packet.metaText = NetUtil.decodeUtf8(metas);
        }
        return packet;
    }
}
