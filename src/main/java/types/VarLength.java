/*
 * Wraps a four-byte big-endian int for Netty buffers. read refuses fewer than four readable bytes
 * with EOFException, and write emits the same four bytes. Values compare and hash by the number
 * alone.
 */
package types;

import io.netty.buffer.ByteBuf;

import java.io.EOFException;

/**
 * Four-byte big-endian header field: user id, session id and the meta length.
 */
public final class VarLength {
    public final int value;

    private VarLength(int value) {
        this.value = value;
    }

    public static VarLength valueOf(int value) {
        return new VarLength(value);
    }

    public static VarLength read(ByteBuf in) throws EOFException {
        // Checking first means a partial field, such as three bytes, is not consumed at all
        // instead of being half read.
        if (in.readableBytes() < 4) {
            throw new EOFException("VarLength needs 4 bytes, readable: " + in.readableBytes());
        }
        return new VarLength(in.readInt());
    }

    public void write(ByteBuf out) {
        out.writeInt(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VarLength && ((VarLength) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
