/*
 * Strategies that decide when a Refreshable fetches its content. startRefresh hands over the
 * target and stopRefreshing releases it. The default refreshes once at once; the controllable one
 * couples refreshing to an enable switch.
 */
package com.quavatro.ingkee.serviceinfo.refresh;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decides when a {@link Refreshable} refreshes.
 */
public interface RefreshStrategy {

    void startRefresh(@NonNull Refreshable refreshable);

    void stopRefreshing();

    /**
     * Refreshes once when started.
     */
    class DefaultRefreshStrategy implements RefreshStrategy {
        @Override
        public void startRefresh(@NonNull Refreshable refreshable) {
            // No listener is passed, so the outcome of this refresh is not reported anywhere.
            refreshable.refresh(null);
        }

        @Override
        public void stopRefreshing() {
        }
    }

    /**
     * Refreshes when started while enabled, and each time it is enabled again while started.
     * Started while disabled, it keeps the refreshable until enabled; stopRefreshing forgets it.
     */
    class ControllableRefreshStrategy implements RefreshStrategy {
        private boolean mEnable = true;
        @Nullable
        private Refreshable mRefreshable;

        public synchronized void setEnable(boolean enable) {
            // Only a change from disabled to enabled triggers a refresh; enabling twice in a row
            // refreshes once.
            boolean turnedOn = enable && !mEnable;
            mEnable = enable;
            if (turnedOn && mRefreshable != null) {
                mRefreshable.refresh(null);
            }
        }

        @Override
        public synchronized void startRefresh(@NonNull Refreshable refreshable) {
            // Kept even while disabled, so a later setEnable(true) can refresh it.
            mRefreshable = refreshable;
            if (mEnable) {
                refreshable.refresh(null);
            }
        }

        @Override
        public synchronized void stopRefreshing() {
            // After this an enable refreshes nothing until startRefresh is called again.
            mRefreshable = null;
        }
    }
}
