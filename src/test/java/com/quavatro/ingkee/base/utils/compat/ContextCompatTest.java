/*
 * Checks ContextCompat's broadcast and service helpers on the Robolectric application. It also
 * checks which startService failures are swallowed or rethrown, depending on the safe flag and
 * Rom.IS_OPPO, and when HardwareAcceleratorCompat disables WebView hardware rendering. Static
 * device values are changed in place and restored in finally blocks so later tests see the real
 * ones.
 */
package com.quavatro.ingkee.base.utils.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextCompatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendsBroadcastsAndStartsServices() {
        final List<String> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("test.PING"));
        // Neither overload is given a Context, yet both reach the receiver registered on the
        // application.
        ContextCompat.sendBroadcast(new Intent("test.PING"));
        ContextCompat.sendBroadcast(new Intent("test.PING"), null, false);
        // Broadcasts are delivered through the main looper, so it must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());

        Intent service = new Intent().setComponent(new ComponentName(app, "test.Service"));
        ContextCompat.startService(app, service);
        // Robolectric records the started service rather than running it.
        assertEquals(service, shadowOf(app).getNextStartedService());
    }

    @Test
    public void failuresAreRethrownUnlessSafeOrOppoSecurityException() throws Exception {
        // SecurityException for action "deny" and IllegalStateException otherwise let the test
        // tell the two handling paths apart.
        Context denied = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw "deny".equals(service.getAction()) ? new SecurityException() : new IllegalStateException();
            }
        };
        Intent deny = new Intent("deny");
        // The two-argument form lets no exception escape.
        ContextCompat.startService(denied, deny);
        assertFalse(Rom.IS_OPPO);
        // With safe false and IS_OPPO false, the SecurityException is rethrown.
        assertThrows(SecurityException.class, () -> ContextCompat.startService(denied, deny, false));
        setOppo(true);
        try {
            // With IS_OPPO true only the SecurityException is swallowed, and other failures still
            // propagate.
            ContextCompat.startService(denied, deny, false);
            assertThrows(IllegalStateException.class, () -> ContextCompat.startService(denied, new Intent(), false));
        } finally {
            setOppo(false);
        }
    }

    /** Rom.IS_OPPO is a static final read once from Build.MANUFACTURER; Unsafe flips it for the test. */
    private static void setOppo(boolean oppo) throws Exception {
        // Field.set refuses a static final field, so Unsafe writes the value straight into the
        // class's static storage.
        Field field = Rom.class.getField("IS_OPPO");
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), oppo);
    }

    @Test
    public void webViewRenderIsDisabledOnlyForSamsungGtI95OnApi18() {
        // The device model and manufacturer match, but the real SDK level does not, so rendering
        // stays enabled.
        ShadowBuild.setModel("GT-I9505");
        ShadowBuild.setManufacturer("samsung");
        assertFalse(HardwareAcceleratorCompat.shouldDisableHardwareRenderInWebView());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 18 and restored in finally; with the same device at API 18 the
        // check returns true.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            assertTrue(HardwareAcceleratorCompat.shouldDisableHardwareRenderInWebView());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
