/*
 * Looks up a string resource by name in the application's own package.
 */
package com.quavatro.ingkee.atom.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * 资源文件获取
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ResourceFetcher {

    private ResourceFetcher() {

    }

    @Nullable
    public static String getString(@NonNull Context context, @NonNull String resourceName) {
        String result = null;

        Resources resources = context.getResources();
        String appPackageName = context.getPackageName();
        if (resources == null
                || TextUtils.isEmpty(appPackageName)) {
            return null;
        }

        int resourceId = resources.getIdentifier(resourceName, "string", appPackageName);
        // getIdentifier returns 0 for an unknown name, so that value is treated as not found
        // rather than passed on to getString.
        if (resourceId == 0) {
            return null;
        }

        try {
            result = resources.getString(resourceId);
        } catch (Resources.NotFoundException ignore) {
        }

        return result;
    }

}
