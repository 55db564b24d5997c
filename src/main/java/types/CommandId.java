/*
 * Wraps one header byte so it can be read from and written to a Netty buffer, compared by value
 * and printed as an unsigned number. read checks for a readable byte first, so a short buffer
 * raises EOFException.
 */
package types;

import io.netty.buffer.ByteBuf;

import java.io.EOFException;

/**
 * One-byte header field (the flags and the format of a packet).
 */
public final class CommandId {
    private final byte value;

    private CommandId(byte value) {
        this.value = value;
    }

    public static CommandId valueOf(int value) {
        // The range is 0 to 255 so that unsigned values fit, and the cast then stores them signed.
        // For example, 200 is kept as byte -56.
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("not a one-byte value: " + value);
        }
        return new CommandId((byte) value);
    }

    public static CommandId read(ByteBuf in) throws EOFException {
        if (in.readableBytes() < 1) {
            throw new EOFException("CommandId needs 1 byte");
        }
        return new CommandId(in.readByte());
    }

    public void write(ByteBuf out) {
        out.writeByte(value);
    }

    public byte value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommandId && ((CommandId) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Masking with 0xFF undoes the signed storage, so a stored -56 prints as 200.
        return String.valueOf(value & 0xFF);
    }
}
