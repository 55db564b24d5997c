/*
 * Cuts frames out of a byte stream in which a length field sits at a fixed offset from the frame
 * start and, when a flag in the first byte says so, a second length field follows the body.
 * decode(ctx, in) returns null until the whole frame is buffered, and ByteToMessageDecoder calls
 * it again when more bytes arrive. Once the frame is complete it returns a retained slice and
 * moves the reader index past the frame. Subclasses override decode(ctx, in), call super, and must
 * release the slice they get.
 */
package protocol.codec;

import androidx.annotation.CallSuper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import protocol.ProtocolFlags;

import java.nio.ByteOrder;
import java.util.List;

public abstract class LengthFieldFrameDecoder extends ByteToMessageDecoder {
    public final ByteOrder byteOrder;
    public final int frameHeaderLength;
    public final int lengthFieldOffset;
    public final int lengthFieldLength;
    public final int extraLengthFieldLength;

    public LengthFieldFrameDecoder(ByteOrder byteOrder, int lengthFieldOffset, int lengthFieldLength, int extraLengthFieldLength) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.frameHeaderLength = this.lengthFieldOffset + this.lengthFieldLength;
        this.extraLengthFieldLength = extraLengthFieldLength;
    }

    /**
     * Reads the flags byte at the reader index without consuming it, so at least one byte must be
     * readable.
     */
    public final boolean hasExtraLength(ByteBuf in) {
        byte flags = in.getByte(in.readerIndex());
        return ProtocolFlags.hasExtraLength(flags);
    }

    /**
     * offset is an absolute index into the buffer, not one relative to the reader index. Values
     * above Integer.MAX_VALUE, which only a 4- or 8-byte field can hold, raise
     * CorruptedFrameException.
     */
    public final int readLength(ByteBuf in, int offset, int len) {
        in = in.order(byteOrder);

        long frameLength = 0;
        switch (len) {
            case 1:
                frameLength = in.getUnsignedByte(offset);
                break;
            case 2:
                frameLength = in.getUnsignedShort(offset);
                break;
            case 3:
                frameLength = in.getUnsignedMedium(offset);
                break;
            case 4:
                frameLength = in.getUnsignedInt(offset);
                break;
            case 8:
                frameLength = in.getLong(offset);
                break;
            default:
                throw new DecoderException("unsupported lengthFieldLength: " + this.lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }

        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException("too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }

        return (int) frameLength;
    }

    /**
     * Adapts the single-result decode to Netty's list form, where adding nothing means waiting for
     * more bytes.
     */
    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    @CallSuper
    public Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // At least one byte is needed before hasExtraLength can read the flags.
        if (in.readableBytes() < 1) {
            return null;
        }

        boolean hasExtraLength = hasExtraLength(in);//flag标志位
        int startLengthOffset = this.lengthFieldOffset;//内容长度的偏移
        int minSize = startLengthOffset + this.lengthFieldLength;//构成长度的最小数量
        //可读取字节小于最小值
        if (in.readableBytes() < minSize) {
            return null;
        }

        int lengthOffset = in.readerIndex() + startLengthOffset;//内容长度的偏移
        int dataLength = readLength(in, lengthOffset, this.lengthFieldLength);//内容长度
        // With FrameDecoder's values 18 and 2, a length of 100 gives size 18 + 2 + 100 = 120, the
        // bytes up to the end of the body.
        int size = startLengthOffset + this.lengthFieldLength + dataLength;//帧头到内容长度， 加上内容长度，可读内容

        if (hasExtraLength) {
            // The extra length field must itself be buffered before it can be read; with size 120
            // and a 4-byte field, that means 124 readable bytes.
            int minExtraSize = size + this.extraLengthFieldLength;
            if (in.readableBytes() < minExtraSize) {
                return null;
            }
            int startExtraLengthOffset = size;
            int extraLengthOffset = in.readerIndex() + startExtraLengthOffset;
            int extraLength = readLength(in, extraLengthOffset, this.extraLengthFieldLength);
            // The whole frame, like each length, must fit an int; a larger sum would wrap around.
            if (extraLength > Integer.MAX_VALUE - size - this.extraLengthFieldLength) {
                throw new CorruptedFrameException("too long frame: " + ((long) size + this.extraLengthFieldLength + extraLength) + ", exceed" + Integer.MAX_VALUE);
            }
            // Continuing the example, an extra length of 30 makes size 120 + 4 + 30 = 154.
            size += this.extraLengthFieldLength + extraLength;
        }

        if (in.readableBytes() < size) {
            return null;
        }

        int actualFrameLength = size;
        int frameOffset = in.readerIndex();
        // retainedSlice shares memory with the cumulation buffer and adds a reference, so the
        // slice stays valid after that buffer is discarded, and the caller owns the reference.
        ByteBuf frame = in.retainedSlice(frameOffset, actualFrameLength);
        in.readerIndex(frameOffset + actualFrameLength);
        return frame;
    }
}
