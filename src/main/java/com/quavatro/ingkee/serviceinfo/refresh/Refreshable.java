/*
 * Contract between a RefreshStrategy and the content it refreshes; the optional listener reports
 * the outcome of one refresh.
 */
package com.quavatro.ingkee.serviceinfo.refresh;

import androidx.annotation.Nullable;

/**
 * Something a {@link RefreshStrategy} can ask to fetch its latest content.
 */
public interface Refreshable {

    void refresh(@Nullable RefreshListener refreshListener);

    /**
     * Told once when a refresh ends; success is false when the fetch or its answer failed and the
     * old content was kept.
     */
    interface RefreshListener {
        void onRefreshFinished(boolean success);
    }
}
