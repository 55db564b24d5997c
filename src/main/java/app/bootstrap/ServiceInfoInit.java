/*
 * Starts ServiceInfoManager with the current environment's host and a shared refresh strategy that
 * is switched off before init. Refreshing stays off until enableRefresh or setRefreshEnabled(true)
 * flips that same strategy object.
 */
package app.bootstrap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;

public class ServiceInfoInit {

    public static final RefreshStrategy.ControllableRefreshStrategy refreshStrategy = new RefreshStrategy.ControllableRefreshStrategy();

    public static void initServiceInfo(@NonNull Context context) {
        refreshStrategy.setEnable(false);
        String host = IKEnv.getCurrentServiceInfoHost();
        ServiceInfoManager.getInstance().init(context, host, refreshStrategy);
    }

    public static void setRefreshEnabled(boolean enabled) {
        refreshStrategy.setEnable(enabled);
    }

    public static void enableRefresh() {
        setRefreshEnabled(true);
    }

}
