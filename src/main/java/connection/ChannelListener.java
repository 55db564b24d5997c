/*
 * Receives each stage of one channel: connect start and its success, cancel or failure with the
 * time spent, activity changes, each packet read, user events, login, logout and shutdown.
 */
package connection;

import app.address.HostAddress;

import model.Packet;

/**
 * Life of one long-connection channel, from connect to shutdown.
 */
public interface ChannelListener {
    void onConnectStart();

    void onConnectSuccess(HostAddress addr, long cost);

    void onConnectCanceled(HostAddress addr, long cost);

    void onConnectFailed(Throwable e, long cost);

    void onExceptionCaught(Throwable cause);

    void onChannelActive();

    void onChannelInActive();

    void onChannelRead(Packet packet);

    void onUserEvent(Object object);

    void onLoginSuccess(long uid);

    void onLogoutSuccess();

    void onShutdown();
}
