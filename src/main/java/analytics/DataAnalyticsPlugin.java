/*
 * Exposes analytics tracking to Dart over the "inke_data_analytics" method channel and forwards
 * each call to the Trackers singleton. Attaching to the engine stores the application context and
 * registers this object as the handler. "init" sets upload on or off, then initialises Trackers
 * with a TrackerConfigImpl built from uploadUrl. "track" and "trackWith" turn the arguments into
 * an event and pass it to sendTrackData. The uploadEnabled flag set by "init" is what "track"
 * reports back.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据分析埋点插件
 */
public class DataAnalyticsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public Context context;
    /**
     * Stays false, the Java default, until "init" runs, so a "track" before "init" replies false.
     */
    public boolean uploadEnabled;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        // Only calls on a Dart channel with this exact name reach onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        context = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            String uploadUrl = call.argument("uploadUrl");
            if (uploadUrl == null || uploadUrl.isEmpty()) {
                // This throws out of the handler rather than replying with result.error, so this
                // call gets no success reply.
                throw new IllegalArgumentException("uploadUrl can not be null or empty!!");
            }
            Boolean upload = call.argument("needUpload");
            // Only an explicit false disables upload; a missing needUpload counts as true.
            uploadEnabled = (upload == null || upload);

            Trackers.getInstance().setEnable(uploadEnabled);
            // The enable flag is set before init, so init already runs with the chosen state.
            Trackers.getInstance().init(getApplication(), new TrackerConfigImpl(uploadUrl));

            result.success(Boolean.TRUE);
        } else if (call.method.equals("track")) {
            if (call.arguments instanceof Map) {
                // This is the live argument map, so the removals below change it in place.
                Map<String, Object> params = (Map<String, Object>) call.arguments;

                //<editor-fold desc="动态参数">
                String eid = String.valueOf(params.get("eid"));
                Boolean path = (Boolean) params.get("path");
                Boolean isRealTime = (Boolean) params.get("isRealTime");
                // String.valueOf turns a missing eid or etype into the text "null" rather than
                // failing; a non-Boolean path or isRealTime throws ClassCastException.
                String etype = String.valueOf(params.get("etype"));
                //</editor-fold>

                //<editor-fold desc="参数剥离">
                params.remove("eid");
                // Removing the four control keys leaves only the custom attributes in params,
                // which becomes the event payload.
                params.remove("path");
                params.remove("isRealTime");
                params.remove("etype");
                //</editor-fold>

                Trackers.getInstance().sendTrackData(params, eid, etype, isRealTime != null ? isRealTime : false);

                // The event has already been handed to Trackers either way; the reply only reports
                // whether upload was enabled at init.
                if (!uploadEnabled){
                    result.success(Boolean.FALSE);
                }else{
                    result.success(Boolean.TRUE);
                }
            } else {
                // The message text is passed as the error code, with empty message and details.
                result.error("埋点参数必须为Map类型", "", "");
            }
        } else if (call.method.equals("trackWith")) {
            // Unlike "track", each value is read as a typed named argument and the event info
            // comes from the nested "einfo" map.
            String eid = call.argument("eid");
            String etype = call.argument("etype");
            Map<String, Object> params = call.argument("einfo");
            Boolean isRealTime = call.argument("isRealTime");
            Integer priority = call.argument("priority");
            Boolean needPath = call.argument("needPath");

            if (eid == null) {
                result.error("", "eid==null, 该参数必须非空", "eid==null, 该参数必须非空");
                return;
            }
            if (etype == null) {
                result.error("", "etype==null, 该参数必须非空", "etype==null, 该参数必须非空");
                return;
            }
            if (params == null) {
                params = new HashMap<>();
            }
            // A missing priority means Normal; otherwise toTrackerPriority maps it, e.g. 2 gives
            // Important and 5 gives Normal.
            TrackerPriority sendPriority = priority ==null?TrackerPriority.Normal:toTrackerPriority(priority);
            // Missing booleans become false.
            isRealTime = isRealTime != null && isRealTime;
            needPath = needPath != null && needPath;
            Trackers.getInstance().sendTrackData(params, eid, etype, isRealTime, sendPriority, needPath);
            result.success(Boolean.TRUE);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Maps 1 to Core, 2 to Important and any other value, including 0 or negatives, to Normal.
     */
    public final TrackerPriority toTrackerPriority(int priority) {
        switch(priority) {
            case 1:
                return TrackerPriority.Core;
            case 2:
                return TrackerPriority.Important;
            default:
                return TrackerPriority.Normal;
        }
    }

    @Nullable
    public final Application getApplication() {
        // Fast path when the stored context is the Application; a null context, as after detach,
        // falls through to reflection.
        if (context instanceof Application) {
            return (Application) context;
        }
        // Fallback: obtain the Application through the hidden ActivityThread API via reflection.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentApplication is static, so it is invoked with a null receiver.
            Object at = activityThreadClass.getMethod("currentApplication").invoke(null, (Object[]) null);
            if (at != null) {
                return (Application) at;
            }
        } catch (Exception e) {
            // Any reflection failure is printed and swallowed, so callers get null.
            e.printStackTrace();
        }
        return null;
    }
}
