/*
 * Reads the bit flags of the first header byte; the extra bit decides whether a meta length and
 * the meta follow the body.
 */
package protocol;

/**
 * Bits of the first header byte.
 */
public final class ProtocolFlags {
    /**
     * Set when a 4-byte meta length and the meta bytes follow the body.
     */
    public static final int EXTRA = 0x01;

    private ProtocolFlags() {
    }

    public static boolean hasExtra(byte flags) {
        // Only bit 0 counts: flags 0x03 and 0x01 both have it, and 0x02 does not.
        return (flags & EXTRA) != 0;
    }

    /**
     * The meta length field is there exactly when the meta is, so the frame decoder and the
     * packet parser read the same bit.
     */
    public static boolean hasExtraLength(byte flags) {
        return hasExtra(flags);
    }
}
