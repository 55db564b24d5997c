/*
 * Turns Flutter method-channel calls into calls on the NvwaAppsFlyerSdk singleton and pushes SDK
 * callbacks back to Dart over the same channel. onMethodCall dispatches by method name, and each
 * handled call answers its Result once, in most cases with null. Deep-link and conversion
 * callbacks are turned into JSON strings and posted to the main thread before invokeMethod.
 * context, channel and activity are lateinit, so setContextAndChannel must run before any call and
 * setActivity before init.
 */
package nvwa.appsflyer.flutter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.androidx.inke.nvwasupport.gson.GsonProvider
import com.appsflyer.deeplink.DeepLinkResult
import com.obronix.ad.appsflyer.NvwaAppsFlyerSdk
import listener.ConversionDataListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class AppsFlyerMethodHandler {
    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    /**
     * Channel calls made from SDK callbacks are posted to this main-looper handler, so they run on
     * the main thread whatever thread the callback used.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var activity: Activity

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun setContextAndChannel(context: Context, channel: MethodChannel) {
        this.context = context
        this.channel = channel
    }

    private fun sendDeepLinkResult(deepLinkResult: DeepLinkResult) {
        // The payload always has deepLinkStatus; deepLinkError is added only when an error is set,
        // and deepLinkObj only when the status is FOUND.
        val deepLinkFoundResultData = JSONObject()
        deepLinkFoundResultData.put("deepLinkStatus", deepLinkResult.status.name)
        if (deepLinkResult.error != null) {
            deepLinkFoundResultData.put("deepLinkError", deepLinkResult.error.name)
        }
        if (deepLinkResult.status == DeepLinkResult.Status.FOUND) {
            deepLinkFoundResultData.put("deepLinkObj", deepLinkResult.deepLink.clickEvent)
        }

        mainHandler.post {
            dispatchDeepLink(deepLinkFoundResultData)
        }
    }

    private fun dispatchDeepLink(deepLinkFoundResultData: JSONObject) {
        channel.invokeMethod("deepLinkListener", deepLinkFoundResultData.toString())
    }

    fun getAppsFlyerId(result: MethodChannel.Result) {
        val appsFlyerId = NvwaAppsFlyerSdk.instance.getAppsFlyerId(context)
        val map = HashMap<String, Any?>()
        map["apps_flyer_id"] = appsFlyerId
        result.success(map)
    }

    fun initSdk(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments<Map<*, *>>()
        // A missing argument map or key gives the string "null" from toString, not a null devKey.
        val devKey = arguments?.get("devKey").toString()
        NvwaAppsFlyerSdk.instance.init(activity, devKey)
        result.success(null)
    }

    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "subscribeForDeepLink" -> subscribeDeepLink(result)
            "setAppsFlyerConversionListener" -> setConversionListener(result)
            "getAppsFlyerID" -> getAppsFlyerId(result)
            "removeAppsFlyerConversionListener" -> removeConversionListener(result)
            "init" -> initSdk(call, result)
            "stop" -> stopSdk(call, result)
            "setCustomerUserId" -> setCustomerUserId(call, result)
            else -> {
                // Unknown names get an explicit not-implemented reply, so the Dart call is still
                // answered.
                result.notImplemented()
            }
        }
    }

    fun removeConversionListener(result: MethodChannel.Result) {
        NvwaAppsFlyerSdk.instance.removeConversionListener()
        result.success(null)
    }

    fun setConversionListener(result: MethodChannel.Result) {
        NvwaAppsFlyerSdk.instance.setConversionListener(object :
            ConversionDataListener {
            override fun onConversionData(map: MutableMap<String, Any?>) {
                // The map is turned into JSON on the callback's own thread; only the channel call
                // is posted to the main thread.
                val jsonStr = GsonProvider.getGson().toJson(map)
                mainHandler.post {
                    channel.invokeMethod("appsFlyerConversionListener", jsonStr)
                }
            }

        })
        // The Dart call is answered once the listener is registered, not when conversion data
        // arrives.
        result.success(null)
    }

    fun setCustomerUserId(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments<Map<*, *>>()
        // As with devKey, a missing uid becomes the string "null".
        val uid = arguments?.get("uid").toString()
        NvwaAppsFlyerSdk.instance.setCustomerUserId(uid)
        result.success(null)
    }


    fun stopSdk(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments<Map<*, *>>()
        // The cast needs enable to be a non-null Boolean; a missing key or argument map makes the
        // cast throw before stop is called.
        val shouldStop = arguments?.get("enable") as Boolean
        NvwaAppsFlyerSdk.instance.stop(shouldStop, context)
        result.success(null)
    }

    fun subscribeDeepLink(result: MethodChannel.Result) {
        // Each deep-link result goes through sendDeepLinkResult, while result.success answers the
        // subscribe call at once rather than when a link arrives.
        NvwaAppsFlyerSdk.instance.subscribeForDeepLink { deepLinkResult ->
            sendDeepLinkResult(deepLinkResult)
        }
        result.success(null)
    }
}
