/*
 * Carries the shared state of one parallel connect attempt into a Netty future listener and, when
 * that future completes, hands it all to ParallelConnectStrategy.notifyAttemptResult. One listener
 * is created per address. All listeners of one connect call share the same connected flag, failure
 * counter, failure list and futures list, which lets the first success and the all-failed case be
 * detected across attempts.
 */
package app.connect;

import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import connection.ConnectCallback;

import app.address.HostAddress;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards the result of one parallel connect attempt to its
 * {@link ParallelConnectStrategy}.
 */
public final class ParallelConnectListener implements GenericFutureListener
{
    public final ParallelConnectStrategy strategy;
    /**
     * Shared by every listener of one connect call; the first attempt to switch it from false to
     * true wins.
     */
    public final AtomicBoolean connected;
    public final HostAddress address;
    public final List futures;
    public final ChannelFuture future;
    public final ConnectCallback callback;
    public final long startTime;
    public final AtomicInteger failureCount;
    public final List failures;
    /**
     * Number of addresses launched; the failure that brings failureCount up to this value triggers
     * the single error report.
     */
    public final int totalCount;

    public ParallelConnectListener(
            ParallelConnectStrategy strategy,
            AtomicBoolean connected,
            HostAddress address,
            List futures,
            ChannelFuture future,
            ConnectCallback callback,
            long startTime,
            AtomicInteger failureCount,
            List failures,
            int totalCount)
    {
        this.strategy = strategy;
        this.connected = connected;
        this.address = address;
        this.futures = futures;
        this.future = future;
        this.callback = callback;
        this.startTime = startTime;
        this.failureCount = failureCount;
        this.failures = failures;
        this.totalCount = totalCount;
    }

    @Override
    public final void operationComplete(Future f)
    {
        // Runs on whichever thread completes the future; notifyAttemptResult rethrows any
        // exception from the handler unchecked.
        ParallelConnectStrategy.notifyAttemptResult(strategy, connected, address, futures,
                future, callback, startTime, failureCount, failures,
                totalCount, f);
    }
}
