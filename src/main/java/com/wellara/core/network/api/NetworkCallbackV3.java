/*
 * Receives a typed request outcome: success carries path, response code, headers and data; failure
 * carries code, message and optional cause.
 */
package com.wellara.core.network.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Headers;

public interface NetworkCallbackV3<T> {
    void onSuccess(@NonNull String path, int mRespCode, @NonNull Headers headers, @NonNull T resultData);

    void onFailure(int mRespCode, @NonNull String message, @Nullable Throwable t);
}
