/*
 * Immutable wrapper for an unsigned 16-bit header value: valueOf and read build it, write puts its
 * two bytes into a Netty buffer, and equals and hashCode let instances be compared with constants.
 */
package com.wellara.luban.comm.conn.core.uint;

import io.netty.buffer.ByteBuf;

import java.io.EOFException;

/**
 * Unsigned 16-bit header field, two bytes big-endian on the wire.
 */
public final class UInt16 {
    public static final int MAX_VALUE = 0xFFFF;

    /**
     * Always in 0..65535, because the two factories are the only way to build one and each keeps
     * to that range.
     */
    private final int value;

    private UInt16(int value) {
        this.value = value;
    }

    /**
     * Values outside 0..65535 are rejected, since they cannot be written in two bytes.
     */
    public static UInt16 valueOf(int value) {
        if (value < 0 || value > MAX_VALUE) {
            throw new IllegalArgumentException("not an unsigned 16-bit value: " + value);
        }
        return new UInt16(value);
    }

    public static UInt16 read(ByteBuf in) throws EOFException {
        // Checks the length first, so a short buffer gives an EOFException with a readable count
        // instead of the buffer's own out-of-bounds error, and nothing is consumed.
        if (in.readableBytes() < 2) {
            throw new EOFException("UInt16 needs 2 bytes, readable: " + in.readableBytes());
        }
        // readUnsignedShort reads big-endian and gives 0..65535; for example, bytes 0xFF 0xFE give
        // 65534.
        return new UInt16(in.readUnsignedShort());
    }

    public void write(ByteBuf out) {
        // writeShort keeps only the low 16 bits, and given the range check those bits are the
        // whole value.
        out.writeShort(value);
    }

    public int intValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt16 && ((UInt16) o).value == value;
    }

    @Override
    public int hashCode() {
        // The value alone decides equality, so it serves directly as the hash.
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
