/*
 * Contract for strategies that open a Netty connection from a Bootstrap, report through a
 * callback, and expose the resulting channel.
 */
package app.connect;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

import connection.ConnectCallback;

public interface ConnectStrategy {
    public void disconnect();

    public Channel getChannel();

    public void connect(Bootstrap bootstrap, ConnectCallback callback);

    public boolean isConnecting();
}
