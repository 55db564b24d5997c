/*
 * Progressive listener with start and failure signals; its finish call hands over the OkHttp
 * response.
 */
package com.wellara.core.network.http;

import androidx.annotation.NonNull;

import okhttp3.Response;

@Deprecated
public interface ProgressListenerV2 extends Progressive {

    void onStart();

    void onFailure(int mRespCode, @NonNull String message);

    void onFinished(@NonNull Response response);

}
