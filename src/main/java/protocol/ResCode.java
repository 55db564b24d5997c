/*
 * Constants for the header's status field; zero means success and is every new Packet's default
 * status.
 */
package protocol;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * Values of the status header field.
 */
public final class ResCode {
    public static final UInt16 SUCCESS = UInt16.valueOf(0);

    private ResCode() {
    }
}
