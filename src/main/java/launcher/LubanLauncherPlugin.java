/*
 * Flutter plugin on the "luban_launcher" channel. It answers three methods: the platform version,
 * building notification channels from a list of maps, and passing an auth flag to LauncherManager.
 * Bad arguments get success(false) rather than an error reply.
 */
package launcher;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.wellara.luban.comm.api.NotificationChannelParams;
import com.quavatro.ingkee.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.List;
import java.util.Map;

import launch.LauncherManager;

public class LubanLauncherPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "luban_launcher");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * The annotation marks the whole handler as needing API 26, the level that introduced
     * notification channels.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                replyPlatformVersion(result);
                break;
            case "init":
                initChannels(call, result);
                break;
            case "setAuthStatus":
                handleAuthStatus(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    public final void replyPlatformVersion(@NonNull Result result) {
        result.success("Android " + Build.VERSION.RELEASE);
    }

    // 根据传入的 channels 配置通知渠道
    public final void initChannels(@NonNull MethodCall call, @NonNull Result result) {
        final Object channels = call.argument("channels");
        // A non-list or empty list is logged and answered with false, and nothing is created.
        if (!(channels instanceof List) || ((List<?>) channels).isEmpty()) {
            IKLog.e("LubanLauncherPlugin", "通知消息通道配置参数错误，channels 必须是数组，且不能为空！", new Object[0]);
            result.success(Boolean.FALSE);
            return;
        }

        final NotificationChannelParams notificationParams = new NotificationChannelParams();
        for (Object object : (List<?>) channels) {
            // Non-map entries are skipped silently; a missing key gives null, and a non-String or
            // non-Integer value throws ClassCastException.
            if (object instanceof Map) {
                final Map<?, ?> map = (Map<?, ?>) object;
                final String groupId = (String) map.get("groupId");
                final String groupName = (String) map.get("groupName");
                final String channelId = (String) map.get("channelId");
                final String channelName = (String) map.get("channelName");
                Integer importance = (Integer) map.get("importance");
                // 未指定或为 6 时使用 -1000（未指定的重要性）
                if (importance == null || importance == 6) {
                    // Any other importance is passed on as given, without a range check.
                    importance = -1000;
                }
                notificationParams.add(new NotificationChannelParams.ChannelInfo(groupId, groupName, channelId, channelName)
                        .withImportance(importance));
            }
        }
        // All entries are collected first and then handed over in one call.
        LauncherManager.getInstance().initNotificationChannels(notificationParams);
        result.success(Boolean.TRUE);
    }

    // 设置授权状态，参数须为 Boolean
    public final void handleAuthStatus(@NonNull MethodCall call, @NonNull Result result) {
        final Object object = call.arguments;
        // Only a Boolean argument is applied; anything else, including null, replies false and
        // leaves LauncherManager untouched.
        if (object instanceof Boolean) {
            LauncherManager.getInstance().setAuthStatus((Boolean) object);
            result.success(Boolean.TRUE);
        } else {
            result.success(Boolean.FALSE);
        }
    }
}
