/*
 * Static helpers a channel calls on login and logout; each one only writes a debug line under the
 * channel's stats tag, with the uid on login.
 */
package connection;

import app.channel.stats.ChannelStats;

import support.util.Logger;

/**
 * Login state changes of a channel, logged under the channel's tag.
 */
public final class ChannelHelper {
    private ChannelHelper() {
    }

    public static void handleLoginSuccess(ChannelStats stats, long uid) {
        Logger.debug(stats.tag, "onLoginSuccess() called with: uid = [" + uid + "]");
    }

    public static void handleLogoutSuccess(ChannelStats stats) {
        Logger.debug(stats.tag, "onLogoutSuccess() called");
    }
}
