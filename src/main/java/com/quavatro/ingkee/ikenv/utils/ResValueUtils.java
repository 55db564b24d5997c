/*
 * Looks up the app's own resources by name at runtime through getIdentifier and returns null when
 * nothing is found. getObject tries string, bool, integer and fraction types in turn and returns
 * the first match boxed. getString looks only at string resources.
 */
package com.quavatro.ingkee.ikenv.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ResValueUtils {

    private static final String RES_TYPE_BOOL = "bool";
    private static final String RES_TYPE_STRING = "string";
    private static final String RES_TYPE_INTEGER = "integer";
    private static final String RES_TYPE_FRACTION = "fraction";

    private ResValueUtils() {
        // private for util class.
    }

    @Nullable
    public static Object getObject(@NonNull Context context, @NonNull String resName) {
        Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        if (resources == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        // The order decides ties: a name defined as both a string and a bool returns the string.
        String type = RES_TYPE_STRING;
        int id = resources.getIdentifier(resName, RES_TYPE_STRING, packageName);
        if (id == 0) {
            type = RES_TYPE_BOOL;
            id = resources.getIdentifier(resName, RES_TYPE_BOOL, packageName);
        }
        if (id == 0) {
            type = RES_TYPE_INTEGER;
            id = resources.getIdentifier(resName, RES_TYPE_INTEGER, packageName);
        }

        if (id == 0) {
            type = RES_TYPE_FRACTION;
            id = resources.getIdentifier(resName, RES_TYPE_FRACTION, packageName);
        }

        // getIdentifier returns 0 when no resource of any tried type has this name.
        if (id == 0) {
            return null;
        }

        Object returnValue;
        try {
            switch (type) {
                case RES_TYPE_STRING:
                    returnValue = resources.getString(id);
                    break;
                case RES_TYPE_BOOL:
                    returnValue = resources.getBoolean(id);
                    break;
                case RES_TYPE_INTEGER:
                    returnValue = resources.getInteger(id);
                    break;
                case RES_TYPE_FRACTION:
                    // Resources.getFloat exists only from API 29. Older devices read the text and
                    // parse it, so "0.5" gives 0.5f, and any failure gives null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        returnValue = resources.getFloat(id);
                    }
                    else {
                        try {
                            String string = resources.getString(id);
                            returnValue = Float.parseFloat(string);
                        } catch (Exception ignored) {
                            returnValue = null;
                        }
                    }
                    break;
                default:
                    returnValue = null;
                    break;
            }
        } catch (Resources.NotFoundException ignored) {
            returnValue = null;
        }

        return returnValue;
    }

    /**
     * There is no fallback to other types, so a name defined only as a bool returns null.
     */
    @Nullable
    public static String getString(@NonNull Context context, @NonNull String resName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        if (resources == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        int id = resources.getIdentifier(resName, RES_TYPE_STRING, packageName);

        if (id == 0) {
            return null;
        }

        String returnValue;
        try {
            returnValue = resources.getString(id);
        } catch (Resources.NotFoundException ignored) {
            returnValue = null;
        }

        return returnValue;
    }
}
