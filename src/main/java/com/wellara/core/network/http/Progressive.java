/*
 * Callback for transfer progress as byte counts, a done flag and an id, so one listener can follow
 * several transfers.
 */
package com.wellara.core.network.http;

/**
 * Byte progress of a transfer: total and current bytes, whether it is done, and the id the
 * transfer was tagged with.
 */
public interface Progressive {
    void onProgress(long total, long current, boolean done, int id);
}
