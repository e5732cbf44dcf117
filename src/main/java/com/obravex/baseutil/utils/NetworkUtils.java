/*
 * Reads the device's active network through ConnectivityManager and sorts it into one of five int
 * codes: Wi-Fi, three mobile generations or none. It also finds a local IPv4 address and resolves
 * host names. Each call queries the system afresh, and nothing is cached or shared between calls,
 * so the static methods can be called in any order.
 */
package com.obravex.baseutil.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device. Network types: 10 wifi, 1 2G, 2 3G, 3 4G, 0 none or unknown.
 */
public class NetworkUtils {

    /**
     * TYPE_NONE covers three cases: no active network, a network that is not connected, and a
     * mobile subtype the system reports as unknown.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_WIFI = 10;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network, so
        // callers get a null to test instead of an exception.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that exists but is not connected yet, for instance one still
        // connecting, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected network that is not Wi-Fi goes on to the subtype switch, not only mobile
        // ones.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // The five subtypes listed first are 2G, LTE alone is 4G and UNKNOWN is none. Every other
        // subtype, including ones newer than LTE, falls to the default and is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return TYPE_NONE;
            default:
                return TYPE_3G;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" for none.
     */
    public static String getIpAddress() {
        try {
            // The first qualifying address wins, in the order the system lists interfaces. A null
            // enumeration or a SocketException ends up in the catch, and the method returns "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are passed over, so an interface with only IPv6 yields
                    // nothing and the loop moves on to the next interface.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }

    /**
     * Resolves the host; runs on the calling thread.
     */
    public static boolean isHostReachable(String host) {
        try {
            // getByName throws on failure rather than returning null, so the catch decides the
            // false case. The host is only resolved, and no packet is sent to it.
            return InetAddress.getByName(host) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
