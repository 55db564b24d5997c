/*
 * Static helpers that derive names and URLs from a service-info config address using its host
 * part.
 */
package com.quavatro.ingkee.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class ServiceInfoConfigParser {

    public ServiceInfoConfigParser() {
    }

    /**
     * 根据 serviceInfo Url 得到固定配置文件的名字，这样可以用于多配置拉取。 固定命名规则：${hostName}.json
     */
    @NonNull
    public static String getPresetAssertFileName(@NonNull String serviceInfoConfigUrl) {
        String hostName = Uri.parse(serviceInfoConfigUrl).getHost();

        if (hostName != null) {
            return hostName.replace(".", "_") + ".json";
        }
        return "";
    }

    public static boolean isEqual(@NonNull String s1, @NonNull String s2){
        return s1.equals(s2);
    }

    @NonNull
    public static String getBackupUpdateUrl(@NonNull String url) {
        // Avoids a double slash whether or not the base URL ends with '/'.
        if (url.endsWith("/")) {
            return url + "api/v2/base/serviceinfo/info";
        }
        return url + "/api/v2/base/serviceinfo/info";
    }

    public static boolean isValidConfig(@Nullable String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }

        Uri uri = Uri.parse(config);

        String host = uri.getHost();
        if (!TextUtils.isEmpty(uri.getPath())) { // 包含 path 的配置项不允许使用
            return false;
        }

        return !TextUtils.isEmpty(host);
    }

    @NonNull
    public static String getStorageKey(@NonNull String key) {
        String hostName = Uri.parse(key).getHost();
        if (hostName != null) {
            hostName = hostName.replace(".", "_");
        }

        // With no host, the key is just the "service_info_cache_" prefix.
        return "service_info_cache_" + (hostName == null ? "" : hostName);
    }

}
