/*
 * Names the command numbers whose bodies the codecs handle outside the default encrypted path;
 * they are UInt16 values, so they compare directly with Packet.command through equals.
 */
package protocol;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * Commands whose body the codecs treat apart from the encrypted default: PLAIN and RAW bodies are
 * never ciphered, COMPRESSED bodies arrive gzipped and unciphered, OUTBOUND_PLAIN goes out plain
 * and comes back ciphered. The numbers are this client's own.
 */
public final class Commands {
    public static final UInt16 PLAIN = UInt16.valueOf(1);
    public static final UInt16 RAW = UInt16.valueOf(2);
    public static final UInt16 COMPRESSED = UInt16.valueOf(3);
    public static final UInt16 OUTBOUND_PLAIN = UInt16.valueOf(4);

    private Commands() {
    }
}
