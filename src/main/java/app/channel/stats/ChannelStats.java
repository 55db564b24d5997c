/*
 * Records connection and traffic statistics for one channel, as a listener whose callbacks come
 * from the connection layer, and writes them to the debug log under the given tag. Connect-start,
 * connect-success, channel-active and channel-read callbacks update counters and timestamps taken
 * from NetUtil.elapsedRealtime. The remaining callbacks only log, and shutdown logs the totals.
 * Every callback except login and logout is synchronized on the instance, and those two hand the
 * instance to ChannelHelper.
 */
package app.channel.stats;

import support.util.Logger;
import support.util.NetUtil;

import connection.ChannelHelper;
import connection.ChannelListener;
import model.Packet;

import app.address.HostAddress;

import protocol.ResCode;

public class ChannelStats implements ChannelListener {

    /**
     * Prefix for every log line written by this instance, fixed at construction.
     */
    public final String tag;
    public ChannelStats(String tag) {
        this.tag = tag;
    }

    // 收到的消息数
    public int receiveMsgCount = 0;
    // 总共尝试连接次数
    public int totalConnectTimes = 0;
    // 成功连接次数
    public int successConnectTimes = 0;
    // 通道变为活跃的时刻
    public long lastActiveAt;
    // 上一次连接时间
    public volatile long lastConnectStartAt = -1;
    // 连接成功的时刻
    public long connectedAt;
    // 成功连接次数对应的总耗时
    public int totalConnectCost = 0;

    @Override
    public synchronized void onConnectStart() {
        // Before the first attempt lastConnectStartAt is still -1, so the first logged interval is
        // the clock value plus one rather than a gap between attempts.
        Logger.debug(tag, "onConnectStart() called" + ", cost since last connect: " + (NetUtil.elapsedRealtime() - lastConnectStartAt));
        lastConnectStartAt = NetUtil.elapsedRealtime();
        totalConnectTimes++;
    }

    @Override
    public synchronized void onConnectSuccess(HostAddress addr, long cost) {
        Logger.debug(tag, "onConnectSuccess，addr: " + addr + ", cost: " + cost);
        connectedAt = NetUtil.elapsedRealtime();
        successConnectTimes++;
        // Only successful attempts add to totalConnectCost and successConnectTimes; canceled and
        // failed attempts are logged but counted only in totalConnectTimes.
        totalConnectCost += cost;
    }

    @Override
    public synchronized void onConnectCanceled(HostAddress addr, long cost) {
        Logger.debug(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable e, long cost) {
        Logger.debug(tag, "onConnectFailed() called with: cause = [" + e + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        Logger.debug(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onChannelActive() {
        Logger.debug(tag, "onChannelActive() called");
        lastActiveAt = NetUtil.elapsedRealtime();
    }

    @Override
    public synchronized void onChannelInActive() {
        Logger.debug(tag, "onChannelInActive() called");
        // lastActiveAt is 0 if the channel never became active, and receiveMsgCount is cumulative
        // over the instance's life rather than per activation.
        Logger.debug(tag, "active time: " + (NetUtil.elapsedRealtime() - lastActiveAt) + ", receiveMsgCount: " + receiveMsgCount);
    }

    @Override
    public synchronized void onChannelRead(Packet packet) {
        receiveMsgCount++;
        // The counter is never reset, so this branch runs once per instance, not once per
        // connection; if no connect succeeded yet, connectedAt is 0 and the first figure is the
        // raw clock value.
        if (receiveMsgCount == 1) {
            long now = NetUtil.elapsedRealtime();
            Logger.debug(tag, "receive first msg, cost since connected: " + (now - connectedAt) + ", cost since last active: " + (now - lastActiveAt));
        }
        // status must be non-null, or equals throws here.
        if (!packet.status.equals(ResCode.SUCCESS)) {
            Logger.verbose(tag, "收到resCode不成功的消息: " + packet);
        }
    }

    @Override
    public synchronized void onUserEvent(Object object) {
        Logger.debug(tag, "onUserEvent() called with: evt = [" + object + "]");
    }

    @Override
    public void onLoginSuccess(long uid) {
        // Not synchronized; ChannelHelper receives this listener together with the uid.
        ChannelHelper.handleLoginSuccess(this, uid);
    }

    @Override
    public void onLogoutSuccess() {
        ChannelHelper.handleLogoutSuccess(this);
    }

    @Override
    public synchronized void onShutdown() {
        Logger.debug(tag, "onShutdown() called");
        Logger.debug(tag, "stat: total receiveMsgCount: " + receiveMsgCount + ", totalConnectTimes: " + totalConnectTimes + ", successConnectTimes: " + successConnectTimes);
    }
}
