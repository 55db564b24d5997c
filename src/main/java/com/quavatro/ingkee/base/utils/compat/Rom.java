package com.quavatro.ingkee.base.utils.compat;

import android.os.Build;

/**
 * What the device's maker is.
 */
public final class Rom {

    public static final boolean IS_OPPO = "oppo".equalsIgnoreCase(Build.MANUFACTURER);

    private Rom() {
    }
}
