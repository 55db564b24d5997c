/*
 * Progressive listener with start, failure and finish signals; the finish call carries no
 * response.
 */
package com.wellara.core.network.http;

import androidx.annotation.NonNull;

@Deprecated
public interface ProgressListener extends Progressive {

    void onStart();

    void onFailure(int mRespCode, @NonNull String message);

    void onFinished();

}
