/*
 * Constants for the header's format field; every new Packet takes EXPECTED as its default format.
 */
package proto;

import types.CommandId;

/**
 * Values of the format header field.
 */
public final class PacketType {
    /**
     * The one format this client reads and writes.
     */
    public static final CommandId EXPECTED = CommandId.valueOf(0);

    private PacketType() {
    }
}
