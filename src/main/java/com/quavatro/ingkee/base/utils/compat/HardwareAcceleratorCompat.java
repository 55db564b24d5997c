/*
 * Reports whether a WebView should have hardware rendering turned off, which holds only for one
 * model prefix and manufacturer on API level 18.
 */
package com.quavatro.ingkee.base.utils.compat;

import android.os.Build;

/**
 * Hardware accelerator compat.
 */

public class HardwareAcceleratorCompat {
    private HardwareAcceleratorCompat() {

    }


    public static boolean shouldDisableHardwareRenderInWebView() {
        // Both fields are null-checked before contains and equals, and the manufacturer must match
        // exactly, including case.
        boolean isSamsungGtI95 = (Build.MODEL != null && Build.MODEL.contains("GT-I95")
                && Build.MANUFACTURER != null
                && Build.MANUFACTURER.equals("samsung"));

        boolean isApi18 = Build.VERSION.SDK_INT == 18;
        return isSamsungGtI95 && isApi18;
    }
}
