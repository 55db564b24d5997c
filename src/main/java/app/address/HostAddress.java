/*
 * Holds one server's host and port as an immutable value that compares, hashes and prints by both
 * fields. The constructor accepts anything, so isValid is the check to make before connecting.
 */
package app.address;

import android.text.TextUtils;

/**
 * Host and port of one long-connection server.
 */
public final class HostAddress {
    public final String host;
    public final int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Non-null, with a host and a port a socket can connect to.
     */
    public static boolean isValid(HostAddress address) {
        // Ports 1 through 65535 pass, and 0, negatives and 65536 fail; a null or empty host also
        // fails.
        return address != null && !TextUtils.isEmpty(address.host)
                && address.port > 0 && address.port <= 0xFFFF;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HostAddress)) {
            return false;
        }
        HostAddress other = (HostAddress) o;
        return port == other.port && TextUtils.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
