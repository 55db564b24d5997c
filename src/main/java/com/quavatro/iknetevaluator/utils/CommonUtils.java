/*
 * Static helpers for the network evaluator; the one here reads the active network from
 * ConnectivityManager.
 */
package com.quavatro.iknetevaluator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * False only when the system reports no connected active network; when it cannot tell (no
     * service, no permission) the device may be online, so true.
     */
    public static boolean maybeConnectInternet(@NonNull Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When there is no active network the result is null, which gives false. A network
            // that exists but is still connecting also gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
