/*
 * Connects the app to the AppsFlyer SDK and sends a single activation report. initAppsFlyer
 * registers a conversion listener, starts AppsFlyer, records the AppsFlyer id with AtomManager,
 * then asks GoogleInstallRefManager for the install referrer; either referrer callback builds a
 * TrackDataModel that goes out through Trackers. The shared state is appContext, which serves as
 * the initialized flag, installRefManager, which logActivate needs, and conversionData, which the
 * AppsFlyer callback caches and the activation report reads. initAppsFlyer has to run first; the
 * remaining methods only log and forward to AppsFlyerLib.
 */
package com.obronix.ad.appsflyer.core

import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.logger.IKLog
import com.quavatro.ingkee.tracker.Trackers
import com.obronix.ad.appsflyer.core.installreferrer.GoogleInstallRefManager
import listener.ConversionDataListener
import listener.InstallReferrerCallback
import referrer.ReferrerInfo
import trackdata.TrackDataModel

class TrackTask {
    private var installRefManager: GoogleInstallRefManager? = null
    private var appContext: Context? = null
    /**
     * Stays null until the first onConversionDataSuccess. reportActive sends whatever value is
     * here at that moment, so a referrer answer that arrives before conversion data produces a
     * report with null conversion data.
     */
    private var conversionData: Map<String, Any>? = null
    private var conversionListener: ConversionDataListener? = null

    /**
     * Returns quietly when both fields are set; otherwise it only logs an error and returns
     * without throwing, so callers carry on either way.
     */
    fun checkInitialized() {
        if (installRefManager != null && appContext != null) {
            return
        }

        IKLog.e("NvwaAppsFlyer", "请先调用initAppsFlyer进行初始化")
    }

    fun getAppsFlyerId(context: Context): String {
        IKLog.i("NvwaAppsFlyer", "getAppFlyerId")

        // A null UID becomes an empty string, so callers always receive a non-null String.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
    }

    fun initAppsFlyer(appContext: Context, devKey: String) {
        IKLog.i("NvwaAppsFlyer", "initAppsFlyer")

        // appContext doubles as the initialized flag, so a second call, even with a different
        // devKey, logs and returns without initializing again.
        if (this.appContext != null) {
            IKLog.i("NvwaAppsFlyer", "NwAppsFlyer has been initialized！")
            return
        }

        this.appContext = appContext

        val appsFlyerConversionListener: AppsFlyerConversionListener =
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                    // Cached before the listener is notified, so the activation report can include
                    // it even when no listener is set.
                    this@TrackTask.conversionData = conversionData
                    // setConversionListener only stores the listener, so one set after this
                    // callback never receives this map.
                    conversionListener?.onConversionData(conversionData)

                    IKLog.i("NvwaAppsFlyer", "conversionData = $conversionData")
                }

                override fun onConversionDataFail(errorMessage: String) {
                    IKLog.e("NvwaAppsFlyer", "errorMessage = $errorMessage")
                }

                override fun onAppOpenAttribution(attributionData: Map<String, String>) {
                    IKLog.i("NvwaAppsFlyer", "attributionData = $attributionData")
                }

                override fun onAttributionFailure(errorMessage: String) {
                    IKLog.e("NvwaAppsFlyer", "errorMessage = $errorMessage")
                }
            }

        AppsFlyerLib.getInstance().init(devKey, appsFlyerConversionListener, appContext)
        AppsFlyerLib.getInstance().start(appContext)

        AtomManager.getInstance().atomBuilder
            .setAfid(getAppsFlyerId(appContext))
            .build()

        // Must be assigned before logActivate, which dereferences it with !!; swapping these two
        // lines would throw a NullPointerException.
        installRefManager = GoogleInstallRefManager.getInstance(appContext)
        logActivate(appContext)
    }

    fun logActivate(context: Context) {
        IKLog.i("NvwaAppsFlyer", "logActivate")

        this.checkInitialized()

        // The last TrackDataModel field is measured from here, for example a fetch starting at
        // 1000 ms with a callback at 1350 ms reports 350.
        val startTime = System.currentTimeMillis()
        installRefManager!!.fetchInstallReferrer(object : InstallReferrerCallback {
            override fun onInstallReferrerSuccess(referrerInfo: ReferrerInfo) {
                reportActive(context, startTime, referrerInfo)
            }

            override fun onInstallReferrerError(errorCode: Int, message: String) {
                // Failure still sends the report, with every referrer field and the advertising id
                // set to null.
                reportActive(context, startTime, null)
            }
        })
    }

    fun removeConversionListener() {
        IKLog.i("NvwaAppsFlyer", "removeAppsFlyerConversionListener")

        if (conversionListener != null) {
            conversionListener = null
        }
    }

    private fun reportActive(context: Context, startTime: Long, referrerInfo: ReferrerInfo?) {
        IKLog.i("NvwaAppsFlyer", "reportActive")

        Trackers.getInstance().sendTrackData(
            TrackDataModel(
                referrerInfo?.referrerDetails?.installReferrer,
                referrerInfo?.referrerDetails?.referrerClickTimestampSeconds,
                referrerInfo?.referrerDetails?.installBeginTimestampSeconds,
                referrerInfo?.referrerDetails?.referrerClickTimestampServerSeconds,
                referrerInfo?.referrerDetails?.installBeginTimestampServerSeconds,
                referrerInfo?.referrerDetails?.installVersion,
                referrerInfo?.referrerDetails?.googlePlayInstantParam,
                referrerInfo?.advertisingId,
                getAppsFlyerId(context),
                context.packageName,
                conversionData,
                System.currentTimeMillis() - startTime
            )
        )
    }

    /**
     * Only one listener is held, so this replaces any earlier one.
     */
    fun setConversionListener(listener: ConversionDataListener) {
        IKLog.i("NvwaAppsFlyer", "setAppsFlyerConversionListener")

        conversionListener = listener
    }

    fun setCustomerUserId(uid: String) {
        IKLog.i("NvwaAppsFlyer", "setCustomerUserId")

        AppsFlyerLib.getInstance().setCustomerUserId(uid)
    }

    fun stop(shouldStop: Boolean, context: Context) {
        IKLog.i("NvwaAppsFlyer", "stop")

        AppsFlyerLib.getInstance().stop(shouldStop, context)
    }

    fun subscribeForDeepLink(deepLinkListener: DeepLinkListener) {
        IKLog.i("NvwaAppsFlyer", "subscribeForDeepLink")

        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkListener)
    }

    companion object {
        private val instanceLazy: Lazy<TrackTask> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TrackTask()
        }

        val instance: TrackTask
            get() = instanceLazy.value
    }
}
