/*
 * Reads the manifest meta-data bundle of the running package, throwing instead of returning null
 * whenever it cannot.
 */
package com.quavatro.ingkee.ikenv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MetaDataUtils {

    private MetaDataUtils() {
        // private for util class.
    }

    /**
     * Callers get either a non-null bundle or a RuntimeException; when getApplicationInfo fails,
     * the original throwable is kept as the cause.
     */
    @NonNull
    public static Bundle getMetaData(@NonNull Context context) {
        ApplicationInfo applicationInfo;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            throw new RuntimeException("无法获取packageManager, 无法获取metaData, 无法加载环境配置");
        }
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (Throwable throwable) {
            throw new RuntimeException("无法获取applicationInfo, 无法获取metaData, 无法加载环境配置",
                    throwable);
        }
        if (applicationInfo == null) {
            throw new RuntimeException("无法获取metaData, 无法加载环境配置");
        }
        Bundle metaData = applicationInfo.metaData;
        // The bundle is null when the manifest declares no meta-data entries, and that case also
        // throws.
        if (metaData == null) {
            throw new RuntimeException("impossible: metaData=null");
        }
        return metaData;
    }
}
