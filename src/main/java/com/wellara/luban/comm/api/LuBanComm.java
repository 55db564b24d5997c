/*
 * Singleton registry of push listeners: callers add each listener once, and the dispatch code
 * reads the list back to notify each of them.
 */
package com.wellara.luban.comm.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.PushListener;

/**
 * Entry point of the communication library; holds the push listeners.
 */
public final class LuBanComm {
    private static final LuBanComm INSTANCE = new LuBanComm();

    /**
     * A copy-on-write list, so an iteration sees a fixed snapshot and does not throw when a
     * listener is added during dispatch.
     */
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

    private LuBanComm() {
    }

    public static LuBanComm getInstance() {
        return INSTANCE;
    }

    public void addPushListener(PushListener listener) {
        // Null and an already registered listener are ignored, so the list never holds the same
        // listener twice through this method.
        if (listener != null && !pushListeners.contains(listener)) {
            pushListeners.add(listener);
        }
    }

    /**
     * A snapshot-safe view: listeners added or removed while dispatching do not disturb it.
     */
    public List<PushListener> getPushListeners() {
        return pushListeners;
    }
}
