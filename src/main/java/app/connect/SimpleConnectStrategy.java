/*
 * Connects to a single address taken from the callback and maps the outcome of that one Netty
 * connect future onto the callback's success, cancelled or error methods. connect stores the
 * future under the object's lock, and disconnect, getChannel and isConnecting read that stored
 * future under the same lock, so they act only on the most recent attempt.
 */
package app.connect;

import android.content.Context;

import androidx.annotation.GuardedBy;

import support.util.NetUtil;
import support.util.Logger;

import com.wellara.luban.comm.conn.core.InkeConnException;

import com.quavatro.ingkee.base.utils.common.func.Optional;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import core.AppContextHolder;

import connection.ConnectCallback;

import app.address.HostAddress;

public class SimpleConnectStrategy implements ConnectStrategy
{

    @GuardedBy("this")
    public ChannelFuture connectFuture;

    public Context context;

    public SimpleConnectStrategy()
    {
        this.context = AppContextHolder.get().getContext();
    }

    @Override
    public synchronized void disconnect()
    {
        // Nothing to do before the first connect call has stored a future.
        if (connectFuture == null)
        {
            return;
        }
        // A still-pending attempt is cancelled before the future is handed to
        // NetUtil.closeChannel.
        if (!connectFuture.isDone())
        {
            connectFuture.cancel(true);
        }
        NetUtil.closeChannel(connectFuture, "SimpleConnectStrategy");
    }

    @Override
    public synchronized Channel getChannel()
    {
        // Yields null when no connect has stored a future, or when its channel is not active.
        return Optional.ofNullable(connectFuture)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }

    @Override
    public void connect(Bootstrap bootstrap, final ConnectCallback connectCallback)
    {
        final long startTime = NetUtil.elapsedRealtime();

        connectCallback.onStart();

        if (!NetUtil.isNetworkConnected(context))
        {
            Logger.debug("SimpleConnectStrategy", "网络未连接");
            // No attempt was made, so the reported cost is zero.
            connectCallback.onError(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        final HostAddress address = connectCallback.nextAddress();
        if (!HostAddress.isValid(address))
        {
            connectCallback.onError(
                    new InkeConnException.InvalidConnAddressException("host invalid"), 0);
            return;
        }

        // The connect call returns at once; the result arrives through the listener, and the
        // future is stored under the lock so the synchronized readers see it.
        ChannelFuture future = bootstrap.connect(address.host, address.port);
        future
                .addListener((Future<? super Void> f) -> onConnectComplete(startTime, connectCallback, address, f));
        synchronized (this)
        {
            this.connectFuture = future;
        }
    }

    public static void onConnectComplete(long startTime, ConnectCallback connectCallback, HostAddress address, Future f) throws Exception
    {
        // Cost is measured from the start of connect, including the network and address checks; a
        // start at 1000 ms and a completion at 1250 ms report 250.
        long cost = NetUtil.elapsedRealtime() - startTime;
        if (f.isSuccess())
        {
            connectCallback.onSuccess(address, cost);
        }
        else if (f.isCancelled())
        {
            // A cancel, such as the one disconnect issues on a pending future, reaches onCancelled
            // rather than onError.
            connectCallback.onCancelled(address, cost);
        }
        else
        {
            connectCallback.onError(f.cause(), cost);
        }
    }

    @Override
    public synchronized boolean isConnecting()
    {
        // True only while the last stored attempt is still pending.
        return connectFuture != null && !connectFuture.isDone();
    }
}
