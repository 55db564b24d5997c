/*
 * Answers questions about the device's connection: whether a system proxy is set, which transport
 * is active, which mobile generation (2G to 5G) is in use, and whether a VPN is up. Each check
 * first confirms the needed runtime permission and that the system service exists, and returns
 * false or an "unknown" value otherwise. getNetworkType goes through the transport checks in turn
 * and, for cellular, passes the radio type from getMobileNetType to parseMobileNetType. To tell 5G
 * from LTE it reads a cached display override type that a lazily registered phone-state listener
 * keeps up to date, and it also makes a reflective ServiceState check. The deprecated members form
 * an older, separate string-based path.
 */
package com.quavatro.ingkee.atom.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class AtomNetworkUtils {

    private static final String TAG = "AtomNetworkUtils";

    private static final String WIFI = "wifi";
    private static final String MOBILE = "mobile";
    private static final String ETHERNET = "ethernet";
    private static final String BLUETOOTH = "bluetooth";
    private static final String NO_NETWORK = "no_network";
    private static final String UNKNOWN = "unknown";

    /**
     * Set to true once a display-info listener is registered, so getOverrideMobileNetType
     * registers at most one; it is reset after a failed attempt so a later call can retry.
     */
    private static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);

    @Deprecated
    public final static String NETWORKTYPE_WIFI = "WIFI";

    @Deprecated
    public final static String NETWORKTYPE_WAP = "WAP";

    @Deprecated
    public final static String NETWORKTYPE_INVALID = "UNKNOWN";

    /**
     * Integer codes accepted by getNetworkName; codes with no case there (UNKNOWN, NONE) map to an
     * empty string.
     */
    @Deprecated
    public static final class NetworkType {
        public static final int UNKNOWN = 0;
        public static final int NONE = 1;
        public static final int CMWAP = 2;
        public static final int CTWAP = 3;
        public static final int TYPE_2G = 4;
        public static final int TYPE_3G = 5;
        public static final int WIFI = 6;
        public static final int WIRED = 7;
    }


    //////////////////////////////////////////////////////// network //////////////////////////////////////////////////////

    /**
     * 判断使用的是否是http的代理
     */
    public static boolean hasHttpProxy() {
        return hasSystemProxy("http.proxyHost", "http.proxyPort");
    }

    /**
     * 判断是否https
     */
    public static boolean hasHttpsProxy() {
        return hasSystemProxy("https.proxyHost", "https.proxyPort");
    }

    private static boolean hasSystemProxy(@NonNull String hostKey, @NonNull String portKey) {
        if (TextUtils.isEmpty(hostKey) || TextUtils.isEmpty(portKey)) {
            throw new IllegalArgumentException("参数不允许出现空值");
        }

        boolean result = false;
        try {
            String tmpProxy = System.getProperty(hostKey);
            String tmpPort = System.getProperty(portKey);
            if (tmpPort == null) {
                tmpPort = "-1";
            }

            int port = Integer.parseInt(tmpPort);
            result = !TextUtils.isEmpty(tmpProxy) && port != -1;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 获取网路类型
     *
     * @return 如GPRS/3G/4G/wifi等
     */
    @Deprecated
    public static String getNetworkName(int network_type, Context context) {
        switch (network_type) {
            case NetworkType.CMWAP:
                return "Cmwap";
            case NetworkType.CTWAP:
                return "ctwap";
            case NetworkType.TYPE_2G:
                return "GPRS";
            case NetworkType.TYPE_3G:
                if ("4G".equalsIgnoreCase(AtomNetworkUtils.getNetWorkType(context))) {
                    return "4G";
                } else {
                    return "3G";
                }
            case NetworkType.WIFI:
            case NetworkType.WIRED:
                return "wifi";
            default:
                return "";
        }
    }

    @Deprecated
    public static String getNetWorkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return "ConnectivityManager not found";
        }

        NetworkInfo ni = connMgr.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return NETWORKTYPE_INVALID;
        }

        String typeName = ni.getTypeName();

        if (typeName.equalsIgnoreCase("WIFI")) {
            return NETWORKTYPE_WIFI;
        } else if (typeName.equalsIgnoreCase("MOBILE")) {
            // A non-empty default proxy host is taken as a WAP-style connection, and the radio
            // generation is then not checked.
            String proxyHost = Proxy.getDefaultHost();
            return TextUtils.isEmpty(proxyHost) ? mobileNetworkType(context)
                    : NETWORKTYPE_WAP;
        } else {
            return null;
        }
    }

    // 获取手机的数据网络的联网类型
    @Deprecated
    private static String mobileNetworkType(Context mContext) {
        String type;
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "TM==null";
        }

        int state = 0;

        try {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                state = tm.getNetworkType();
            } else {
                return "4G";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "4G";
        }

        switch (state) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = "UNKNOWN";
                break;
            default:
                type = "4G";
                break;
        }
        return type;
    }


    /**
     * Get user whether a permissions
     *
     * @param context 上下文
     * @return 权限检查结果
     */
    public static boolean hasPermissions(@NonNull Context context) {
        // Both permissions must be granted; getMobileNetType needs READ_PHONE_STATE and the
        // connection checks need ACCESS_NETWORK_STATE.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Get user whether a permissions
     *
     * @param context 上下文
     * @return 权限检查结果
     */
    public static boolean hasFullPermissions(@NonNull Context context) {
        // Adds coarse location, which isNRConnection also requires, so without it 5G detection by
        // reflection always reports false.
        return hasPermissions(context)
                && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 获取当前连接的网络类型
     *
     * @param context 上下文
     * @return 网络类型，UNKNOWN表示无法获取或未知类型
     */
    @NonNull
    public static String getNetworkType(@NonNull Context context) {
        if (!isConnectingInternet(context)) {
            return NO_NETWORK;
        } else if (isWifiConnection(context)) {
            return WIFI;
        } else if (isMobileConnection(context)) {
            return parseMobileNetType(getMobileNetType(context), context);
        } else if (isBluetoothConnection(context)) {
            return BLUETOOTH;
        } else if (isEthernetConnection(context)) {
            return ETHERNET;
        } else {
            return UNKNOWN;
        }
    }

    @SuppressLint("MissingPermission")
    public static int getMobileNetType(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no read phone state permission");
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }

        int netType = manager.getNetworkType();
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            netType = manager.getDataNetworkType();
        }
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getSubtype();
                }
            }
        }

        return netType;
    }

    @NonNull
    public static String parseMobileNetType(int netType, @NonNull Context context) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return is5G(context) ? "5G" : "4G";

            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";

            default:
                return MOBILE;
        }
    }

    /**
     * On API 23 and above it asks only whether the active network has the INTERNET capability, not
     * whether it is validated. Older levels require the active NetworkInfo to be both connected
     * and available.
     */
    public static boolean isConnectingInternet(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingInternet: no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectingVpn(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingVpn: no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
            return capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                if (network == null) {
                    continue;
                }

                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Up to API 27 it uses the legacy NetworkInfo type of the active network, and from API 28 on
     * it uses transport flags. The same split appears in the Wi-Fi, Bluetooth and Ethernet checks
     * below.
     */
    public static boolean isMobileConnection(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable() && type == ConnectivityManager.TYPE_MOBILE;
        } else {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
    }

    /**
     * The legacy path also counts a WiMAX connection as Wi-Fi, while the capabilities path checks
     * only the Wi-Fi transport.
     */
    public static boolean isWifiConnection(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable()
                    && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX);
        } else {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
    }

    /**
     * Follows the same permission, service and API-level split as isMobileConnection, using the
     * Bluetooth type or transport instead of cellular.
     */
    public static boolean isBluetoothConnection(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable() && type == ConnectivityManager.TYPE_BLUETOOTH;
        } else {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }
    }

    /**
     * Follows the same permission, service and API-level split as isMobileConnection, using the
     * Ethernet type or transport instead of cellular.
     */
    public static boolean isEthernetConnection(@NonNull Context context) {
        int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable() && type == ConnectivityManager.TYPE_ETHERNET;
        } else {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
    }

    @SuppressLint("PrivateApi")
    private static boolean isNRConnection(@NonNull Context context) {
        boolean result = false;
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            Method method = null;
            try {
                int permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                permissionChecker = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return false;
                }

                ServiceState serviceState = telephonyManager.getServiceState();
                if (serviceState == null) {
                    return false;
                }

                // The first method with either name wins. If none exists, method stays null and
                // the result falls through to false at the end.
                for (Method appMethod : serviceState.getClass().getDeclaredMethods()) {
                    if (appMethod.getName().equals("getNrStatus") || appMethod.getName().equals("getNrState")) {
                        appMethod.setAccessible(true);
                        method = appMethod;
                        break;
                    }
                }

                if (method != null) {
                    int nrStatus = 0;
                    // If the call fails, nrStatus stays 0, which does not match, so the result is
                    // false.
                    try {
                        nrStatus = (int) method.invoke(serviceState);
                    } catch (Throwable ignore) {
                    }

                    // 3 is the NR connected state
                    return nrStatus == 3;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
                return false;
            }
        }

        return result;
    }

    /**
     * On API 30 and above, LTE Advanced Pro and both NR non-standalone override types count as 5G,
     * and the reflective NR check serves as a further fallback. Below API 30 only the reflective
     * check is used.
     */
    private static boolean is5G(@NonNull Context context) {
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
            int overrideMobileNetType = getOverrideMobileNetType(context);
            return overrideMobileNetType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                    || overrideMobileNetType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || overrideMobileNetType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                    || isNRConnection(context);
        } else {
            return isNRConnection(context);
        }
    }

    /**
     * The private constructor means only getOverrideMobileNetType creates instances. Each
     * display-info callback stores the override type and asks AtomManager to refresh, but only
     * when the type has changed, so repeated identical callbacks cause no refresh.
     */
    public static class AtomPhoneStateListener extends PhoneStateListener {

        private AtomPhoneStateListener() {

        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            try {
                int networkType = telephonyDisplayInfo.getOverrideNetworkType();
                if (networkType != sOverrideNetType) {
                    sOverrideNetType = networkType;
                    AtomManager.getInstance().refreshNetworkState();
                }
            } catch (Exception tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Volatile because the listener callback writes it while other threads read it through is5G.
     * Until a callback arrives it holds its initial value, which is none of the three override
     * types that is5G treats as 5G, so on first use the reflective check decides.
     */
    private static volatile int sOverrideNetType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    /**
     * The compare-and-set lets only the first caller on API 30 and above register the listener,
     * and later calls just read the cached value. A missing service or a failing listen call
     * clears the flag so a later call can try again. The value returned right after registering is
     * whatever the callback has stored so far.
     */
    private static int getOverrideMobileNetType(@NonNull Context context) {
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT
                && sListenerSwitch.compareAndSet(false, true)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                sListenerSwitch.compareAndSet(true, false);
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }

            try {
                telephonyManager.listen(new AtomPhoneStateListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
            } catch (Throwable tr) {
                sListenerSwitch.compareAndSet(true, false);
                tr.printStackTrace();
            }
        }

        return sOverrideNetType;
    }
}
