/*
 * Adds transfer lifecycle calls to Progressive: a start signal, a failure with code and message,
 * and completion with path and OkHttp response.
 */
package com.wellara.core.network.api;

import androidx.annotation.NonNull;

import com.wellara.core.network.http.Progressive;

import okhttp3.Response;

public interface ProgressListenerV3 extends Progressive {

    void onStart();

    void onFailure(int mRespCode, @NonNull String message);

    void onFinished(@NonNull String path, @NonNull Response response);

}
