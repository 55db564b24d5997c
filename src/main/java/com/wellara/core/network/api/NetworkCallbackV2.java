/*
 * Receives a typed request outcome: success with request id, headers and data, or failure with
 * code, message and optional cause.
 */
package com.wellara.core.network.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Headers;

public interface NetworkCallbackV2<T> {
    void onSuccess(@NonNull String requestId, @NonNull Headers headers, @NonNull T resultData);

    void onFailure(int mRespCode, @NonNull String message, @Nullable Throwable t);
}
