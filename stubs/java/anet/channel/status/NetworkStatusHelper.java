package anet.channel.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import anet.channel.GlobalAppRuntimeInfo;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class NetworkStatusHelper {
    private static final List<INetworkStatusChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    public enum NetworkStatus {
        NONE, NO, G2, G3, G4, WIFI;

        public String getType() {
            return this == G2 ? "2G" : this == G3 ? "3G" : this == G4 ? "4G" : name();
        }

        public boolean isMobile() {
            return this == G2 || this == G3 || this == G4;
        }

        public boolean isWifi() {
            return this == WIFI;
        }
    }

    public interface INetworkStatusChangeListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    /**
     * Listeners are only stored: this stub never watches connectivity or calls
     * onNetworkStatusChanged, whereas the real helper notifies its listeners when the network
     * changes.
     */
    public static void a(INetworkStatusChangeListener listener) {
        LISTENERS.add(listener);
    }

    private static NetworkInfo info() {
        Context context = GlobalAppRuntimeInfo.a();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The current status from the active network. */
    public static NetworkStatus a() {
        NetworkInfo info = info();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkStatus.G2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkStatus.G4;
            default:
                return NetworkStatus.G3;
        }
    }

    /** A key naming the network: its type, plus the SSID on Wi-Fi. */
    public static String b(NetworkStatus status) {
        return status.isWifi() ? "WIFI$" + h() : status.getType();
    }

    /** The subtype name of the active network. */
    public static String b() {
        NetworkInfo info = info();
        return info == null ? "" : info.getSubtypeName();
    }

    /** The APN of the mobile network. */
    public static String c() {
        NetworkInfo info = info();
        return info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
    }

    /** The mobile carrier's name. */
    public static String d() {
        Context context = GlobalAppRuntimeInfo.a();
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private static WifiInfo wifi() {
        Context context = GlobalAppRuntimeInfo.a();
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The BSSID of the Wi-Fi network. */
    public static String g() {
        WifiInfo wifi = wifi();
        return wifi == null ? "" : wifi.getBSSID();
    }

    /** The SSID of the Wi-Fi network. */
    public static String h() {
        WifiInfo wifi = wifi();
        return wifi == null ? "" : wifi.getSSID();
    }

    /** The HTTP proxy as "host:port", or null without one. */
    public static String k() {
        String host = System.getProperty("http.proxyHost");
        return host == null ? null : host + ":" + System.getProperty("http.proxyPort", "80");
    }
}
