/*
 * Checks AtomNetworkUtils.getNetworkType and isConnectingVpn against Robolectric's
 * ConnectivityManager and TelephonyManager. Each step installs capabilities on the active network,
 * grants or withholds permissions, then reads the label. Permissions and telephony state carry
 * over between the assertions of one test, so their order matters. For cellular networks the
 * generation falls back from the radio network type to the data network type and then to the
 * active NetworkInfo's subtype.
 */
package com.quavatro.ingkee.atom.utils;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AtomNetworkUtilsTest {

    /**
     * Instance fields, so each test uses the fresh application Robolectric makes for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    /**
     * Replaces the active network's capabilities with one transport plus the capabilities listed.
     */
    private void activeNetwork(int transport, int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        if (transport == NetworkCapabilities.TRANSPORT_VPN) {
            // Dropping NOT_VPN is what marks these capabilities as a VPN's.
            shadowOf(caps).removeCapability(NET_CAPABILITY_NOT_VPN);
        }
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void reportsTheActiveNetworkType() {
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, NET_CAPABILITY_INTERNET);
        // Without ACCESS_NETWORK_STATE the answer is no_network, even over Wi-Fi.
        assertEquals("no_network", AtomNetworkUtils.getNetworkType(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("wifi", AtomNetworkUtils.getNetworkType(app));
        activeNetwork(NetworkCapabilities.TRANSPORT_ETHERNET, NET_CAPABILITY_INTERNET);
        assertEquals("ethernet", AtomNetworkUtils.getNetworkType(app));
        assertFalse(AtomNetworkUtils.isConnectingVpn(app));
        activeNetwork(NetworkCapabilities.TRANSPORT_BLUETOOTH, NET_CAPABILITY_INTERNET);
        assertEquals("bluetooth", AtomNetworkUtils.getNetworkType(app));
        activeNetwork(NetworkCapabilities.TRANSPORT_VPN, NET_CAPABILITY_INTERNET);
        // A VPN transport gives the type unknown, but isConnectingVpn becomes true.
        assertEquals("unknown", AtomNetworkUtils.getNetworkType(app));
        assertTrue(AtomNetworkUtils.isConnectingVpn(app));
        // Wi-Fi without the INTERNET capability counts as no network.
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("no_network", AtomNetworkUtils.getNetworkType(app));
    }

    @Test
    public void mobileGenerationFallsBackFromRadioToDataTypeToSubtype() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, NET_CAPABILITY_INTERNET);
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        // Without READ_PHONE_STATE the generation is not read, so cellular is only "mobile".
        assertEquals("mobile", AtomNetworkUtils.getNetworkType(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission, HSPA maps to 3G.
        assertEquals("3G", AtomNetworkUtils.getNetworkType(app));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        tm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        // The radio type is now unknown, so the data network type NR decides, giving 5G.
        assertEquals("5G", AtomNetworkUtils.getNetworkType(app));
        tm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, true));
        // Both telephony types are unknown, so the EDGE subtype of the active NetworkInfo decides,
        // giving 2G.
        assertEquals("2G", AtomNetworkUtils.getNetworkType(app));
    }

    @Test
    public void lteIsReported5GOnlyAfterAnNsaDisplayOverride() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, NET_CAPABILITY_INTERNET);
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // the display listener is registered once per process; let this test's TelephonyManager get it
        ReflectionHelpers.<AtomicBoolean>getStaticField(AtomNetworkUtils.class, "sListenerSwitch").set(false);
        // Plain LTE with no display override reads 4G.
        assertEquals("4G", AtomNetworkUtils.getNetworkType(app));
        tm.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        // The NR NSA display override turns LTE into 5G.
        assertEquals("5G", AtomNetworkUtils.getNetworkType(app));
        tm.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        // Setting the override back to none returns 4G, so the latest display info decides.
        assertEquals("4G", AtomNetworkUtils.getNetworkType(app));
    }
}
