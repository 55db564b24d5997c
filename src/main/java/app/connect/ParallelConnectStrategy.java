package app.connect;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import support.util.NetUtil;
import support.util.Logger;

import com.wellara.luban.comm.conn.core.InkeConnException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import core.AppContextHolder;

import connection.ConnectCallback;

import app.address.HostAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并行TCP连接：建立前 4 个有效的连接，第一个成功的胜出，其余自动清除
 *
 */
public class ParallelConnectStrategy implements ConnectStrategy
{
    /**
     * Maximum number of addresses to select and connect to in parallel.
     */
    public static volatile int MAX_CONNECTIONS = 4;

    /**
     * All futures of the latest connect attempt. Volatile because
     * getChannel() reads it without holding the lock.
     */
    @GuardedBy("this")
    public volatile List<ChannelFuture> connectFutures = Collections.emptyList();

    /**
     * Used only for the network availability check before connecting.
     */
    public final Context context;

    public ParallelConnectStrategy()
    {
        this.context = AppContextHolder.get().getContext();
    }

    @Override
    public synchronized void disconnect()
    {
        cancelOthers(connectFutures, null);
    }

    @Override
    public Channel getChannel()
    {
        // Reads the volatile list without the lock. Returns the first future whose channel is
        // active, or null.
        for (ChannelFuture future : connectFutures)
        {
            if (future.channel() != null && future.channel().isActive())
            {
                return future.channel();
            }
        }
        return null;
    }

    @Override
    public synchronized void connect(Bootstrap bootstrap, ConnectCallback connectCallback)
    {
        // onStart is always called first, even when the attempt is rejected right away.
        final long startTime = NetUtil.elapsedRealtime();
        connectCallback.onStart();

        if (!NetUtil.isNetworkConnected(context))
        {
            Logger.debug("ParallelConnectStrategy", "网络未连接");
            // No time is reported for a missing network.
            connectCallback.onError(new InkeConnException.NoNetWorkException(), 0L);
            return;
        }

        Set<HostAddress> addresses = selectAddresses(connectCallback);
        if (addresses.isEmpty())
        {
            connectCallback.onError(
                    new InkeConnException.InvalidConnAddressException("address is empty"),
                    NetUtil.elapsedRealtime() - startTime);
            return;
        }

        // This can be below MAX_CONNECTIONS, because invalid and duplicate addresses were dropped.
        final int totalCount = addresses.size();
        AtomicBoolean connected = new AtomicBoolean(false);
        AtomicInteger failureCount = new AtomicInteger(0);
        // Failure descriptions are added under the strategy's lock in handleAttemptResult.
        List<String> failures = new ArrayList<>();

        List<ChannelFuture> futures = new ArrayList<>();
        for (HostAddress a : addresses)
        {
            Logger.debug("ParallelConnectStrategy", "start connect -> "
                    + a.host + ":" + a.port);
            // A listener may complete as soon as it is added; a winner on another thread waits for
            // the lock, so it cancels the later futures too.
            ChannelFuture future = bootstrap.connect(a.host, a.port);
            futures.add(future);
            // 第一个成功的连接，取消掉其余的
            future.addListener(new ParallelConnectListener(
                    this, connected, a, futures, future, connectCallback,
                    startTime, failureCount, failures, totalCount));
        }
        // The field is replaced only after all attempts have started, so earlier futures are no
        // longer tracked.
        connectFutures = futures;
    }

    /**
     * Report that an attempted TCP connect has succeeded or failed.
     *
     * @param connected   An AtomicBoolean flag to indicate whether anybody has
     *                    reported success yet
     * @param address     The specific address for which the TCP connection
     *                    succeeded or failed
     * @param futures     All the futures currently trying to establish
     *                    connections
     * @param future      The future for this particular connection request
     * @param callback    callback for reporting the outcome: success for the
     *                    first successful attempt, an error once all attempts
     *                    have failed
     * @param startTime   The time at which all connect attempts were initiated
     * @param failureCount The count of attempts that have failed so far
     * @param failures    The descriptions of individual failures
     * @param totalCount  Total number of parallel connections launched
     * @param f           The TCP future that has either succeeded or failed
     */
    private void handleAttemptResult(
            AtomicBoolean connected,
            HostAddress address,
            List futures,
            ChannelFuture future,
            ConnectCallback callback,
            long startTime,
            AtomicInteger failureCount,
            List failures,
            int totalCount,
            Future f)
            throws Exception
    {
        if (f.isSuccess())
        {
            // Only the first success wins this flag. It cancels the rest and reports onSuccess
            // once.
            if (connected.compareAndSet(false, true))
            {
                Logger.debug("ParallelConnectStrategy", "first connection is Success -> "
                        + address.host + ":" + address.port);
                // connect holds the lock while it still adds attempts to this list.
                synchronized (this)
                {
                    cancelOthers(futures, future);
                }
                callback.onSuccess(address, NetUtil.elapsedRealtime() - startTime);
            }
            else
            {
                Logger.debug("ParallelConnectStrategy", "some one has connect success earlier -> "
                        + address.host + ":" + address.port);
                // A later success is not reported, and its channel is closed.
                NetUtil.closeChannel(future, "ParallelConnectStrategy");
            }
        }
        else
        {
            Logger.debug("ParallelConnectStrategy", "connection fail -> "
                    + address.host + ":" + address.port + " Cause " + describeFailure(f));
            // If everyone fails we want to report that
            synchronized (this)
            {
                // Attempts cancelled by the winner also count here. With 4 attempts and 1 success,
                // the count stops at 3, so onError never fires.
                int count = failureCount.incrementAndGet();
                failures.add(describeFailure(f));
                // onError fires only when every attempt has failed, and then once, with all the
                // descriptions.
                if (count == totalCount)
                {
                    callback.onError(
                            new InkeConnException(failures.toString()),
                            NetUtil.elapsedRealtime() - startTime);
                }
            }
        }
    }

    @Override
    public synchronized boolean isConnecting()
    {
        // True while any attempt is still pending. An empty list gives false.
        for (ChannelFuture f : connectFutures)
        {
            if (!f.isDone())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * With connected null, as in disconnect, every future is cancelled and its channel closed.
     */
    public final void cancelOthers(@NonNull List<ChannelFuture> futures,
                              ChannelFuture connected)
    {
        for (ChannelFuture f : futures)
        {
            if (f == connected)
            {
                continue;            // Never cancel the successful future
            }
            if (!f.isDone())
            {
                f.cancel(true);
            }
            // Futures that are already done, including other successes, are closed as well.
            NetUtil.closeChannel(f, "ParallelConnectStrategy");
        }
    }

    public final String describeFailure(Future<?> f)
    {
        if (f.isSuccess())
        {
            return "success, impossible";
        }
        else if (f.isCancelled())
        {
            return "cancelled";
        }
        else
        {
            Throwable t = f.cause();
            // The cause's message may itself be null.
            return t != null ? t.getMessage() : "unknown fail";
        }
    }

    /**
     * Calls nextAddress exactly MAX_CONNECTIONS times. A value of zero or less yields an empty
     * set.
     */
    public final Set<HostAddress> selectAddresses(ConnectCallback callback)
    {
        Set<HostAddress> addressesToTry = new HashSet<>();

        // Ask for up to MAX_CONNECTIONS addresses; invalid ones are skipped and
        // duplicates collapse in the set, so fewer may be tried.
        for (int i = 0; i < MAX_CONNECTIONS; i += 1)
        {
            HostAddress address = callback.nextAddress();
            if (HostAddress.isValid(address))
            {
                addressesToTry.add(address);
            }
        }

        return addressesToTry;
    }

    /**
     * Static bridge used by ParallelConnectListener. Any throwable from the handler leaves
     * unwrapped.
     */
    public static void notifyAttemptResult(
            ParallelConnectStrategy strategy,
            AtomicBoolean connected,
            HostAddress address,
            List futures,
            ChannelFuture future,
            ConnectCallback callback,
            long startTime,
            AtomicInteger failureCount,
            List failures,
            int totalCount,
            Future f)
    {
        try
        {
            strategy.handleAttemptResult(connected, address, futures,
                    future, callback, startTime, failureCount, failures,
                    totalCount, f);
        }
        catch (Throwable t)
        {
            // The declared return type lets this be written as a throw statement. sneakyThrow
            // never returns.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception escape without a throws clause.
        throw (T) thrown;
    }
}
