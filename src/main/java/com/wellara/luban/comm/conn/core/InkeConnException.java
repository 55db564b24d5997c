/*
 * Checked exception for a failed long-connection connect, with two subclasses so callers can tell
 * a missing network from a bad address by catching the narrower type.
 */
package com.wellara.luban.comm.conn.core;

/**
 * A connect attempt of the long connection that failed.
 */
public class InkeConnException extends Exception {
    public InkeConnException(String message) {
        super(message);
    }

    /**
     * The device had no connected network, so no attempt was made.
     */
    public static class NoNetWorkException extends InkeConnException {
        /**
         * The message is fixed, so callers should branch on the type rather than on the text.
         */
        public NoNetWorkException() {
            super("no network");
        }
    }

    /**
     * No valid address to connect to.
     */
    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }
}
