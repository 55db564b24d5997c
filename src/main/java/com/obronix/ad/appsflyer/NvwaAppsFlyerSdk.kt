/*
 * Exposes a single app-wide entry point whose methods hand each call straight to the TrackTask
 * singleton. The one exception is setConversionListener, which wraps the caller's listener so that
 * every conversion map is re-posted onto the main thread through a lazily built Handler.
 * initialization order and shared state live in TrackTask, so init must be called before the other
 * methods.
 */
package com.obronix.ad.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appsflyer.deeplink.DeepLinkListener
import com.obronix.ad.appsflyer.core.TrackTask
import listener.ConversionDataListener

class NvwaAppsFlyerSdk {
    /**
     * Built the first time a conversion callback arrives; because it is bound to the main looper,
     * posted callbacks run on the main thread whichever thread AppsFlyer delivered on.
     */
    private val uiThreadHandlerLazy: Lazy<Handler> = lazy {
        Handler(Looper.getMainLooper())
    }

    fun getAppsFlyerId(context: Context): String {
        return TrackTask.instance.getAppsFlyerId(context)
    }

    fun init(context: Context, devKey: String) {
        TrackTask.instance.initAppsFlyer(context, devKey)
    }

    fun removeConversionListener() {
        TrackTask.instance.removeConversionListener()
    }

    /**
     * TrackTask holds only one listener, so this wrapper replaces any listener set earlier.
     */
    fun setConversionListener(listener: ConversionDataListener) {
        // Conversion data is delivered to the caller on the main thread
        TrackTask.instance.setConversionListener(object : ConversionDataListener {
            override fun onConversionData(map: Map<String, Any>) {
                uiThreadHandler.post { listener.onConversionData(map) }
            }
        })
    }

    fun setCustomerUserId(uid: String) {
        TrackTask.instance.setCustomerUserId(uid)
    }

    fun stop(shouldStop: Boolean, context: Context) {
        TrackTask.instance.stop(shouldStop, context)
    }

    fun subscribeForDeepLink(deepLinkListener: DeepLinkListener) {
        TrackTask.instance.subscribeForDeepLink(deepLinkListener)
    }

    private val uiThreadHandler: Handler
        get() = uiThreadHandlerLazy.value

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses share one instance.
         */
        private val instanceLazy: Lazy<NvwaAppsFlyerSdk> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NvwaAppsFlyerSdk()
        }

        val instance: NvwaAppsFlyerSdk
            get() = instanceLazy.value
    }
}
