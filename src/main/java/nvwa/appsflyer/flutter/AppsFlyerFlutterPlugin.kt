/*
 * Flutter plugin entry point that registers a method channel and passes every incoming call to one
 * AppsFlyerMethodHandler. Attaching to the engine gives the handler the messenger's channel and
 * the application context. Attaching to an activity gives the handler that activity and registers
 * a listener that writes each new intent onto it. The channel field is lateinit, so engine
 * attachment must come before any call.
 */
package nvwa.appsflyer.flutter

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class AppsFlyerFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    companion object

    private lateinit var channel : MethodChannel

    private var activity: Activity? = null
    private val pluginHandler = AppsFlyerMethodHandler()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Dart code must open a channel with this same name for its calls to reach this plugin.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "nvwa_appsflyer")
        channel.setMethodCallHandler(this)
        // The handler invokes Dart callbacks on this same channel, so calls and callbacks share
        // one name.
        pluginHandler.setContextAndChannel(flutterPluginBinding.applicationContext, channel)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        pluginHandler.onMethodCall(call, result)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the call handler is cleared; the handler object keeps its context and channel
        // references.
        channel.setMethodCallHandler(null)
    }



    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // The handler keeps its own copy of the activity, which SDK init later uses.
        pluginHandler.setActivity(activity!!)
        binding.addOnNewIntentListener(newIntentListener)
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The recreated activity replaces the old one, here and in the handler, and the listener
        // is added again on the new binding, as on a first attach.
        onAttachedToActivity(binding)
    }

    private val newIntentListener: PluginRegistry.NewIntentListener =
        PluginRegistry.NewIntentListener { intent ->
            activity!!.intent = intent
            // return false so the intent is not consumed
            false
        }

    override fun onDetachedFromActivity() {
        // Only this class's reference is cleared; the handler's activity reference is left as it
        // was.
        activity = null
    }
}
