package com.obravex.h5plugin.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helpers for the H5 Wi-Fi plugin: security of a hotspot, IP text, connecting.
 */
public class WifiUtils {

    public static final String SECURITY_NONE = "NONE";
    public static final String SECURITY_WEP = "WEP";
    public static final String SECURITY_PSK = "PSK";
    public static final String SECURITY_EAP = "EAP";

    /**
     * WPA flavour of a PSK hotspot; pages get it as its number.
     */
    public enum PskType {
        UNKNOWN(0), WPA(1), WPA2(2), WPA_WPA2(3);

        private final int value;

        PskType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * The IPv4 address WifiInfo gives as an int, low byte first, e.g. 0x0101A8C0 is "192.168.1.1".
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * Security from a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" is PSK.
     */
    public static String securityTypeOf(String capabilities) {
        if (capabilities == null) {
            return SECURITY_NONE;
        }
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        }
        if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        }
        if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public static PskType getPskType(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        boolean wpa = capabilities.contains("WPA-PSK");
        boolean wpa2 = capabilities.contains("WPA2-PSK");
        if (wpa && wpa2) {
            return PskType.WPA_WPA2;
        } else if (wpa2) {
            return PskType.WPA2;
        } else if (wpa) {
            return PskType.WPA;
        }
        return PskType.UNKNOWN;
    }

    /**
     * True when the current connection is complete and is to this SSID and BSSID.
     */
    public static boolean isConnected(WifiManager manager, String ssid, String bssid) {
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return false;
        }
        // WifiInfo quotes an SSID that is valid UTF-8 text.
        String current = info.getSSID();
        boolean sameSsid = ssid.equals(current) || ("\"" + ssid + "\"").equals(current);
        return sameSsid && bssid.equalsIgnoreCase(info.getBSSID());
    }

    /**
     * The id of the saved network of this SSID, else of a network added for it with the password
     * (as the capabilities require); -1 when the system refuses to add it.
     */
    public static int connectOrAddNetwork(WifiManager manager, String ssid, String bssid, String password, String capabilities) {
        String quotedSsid = "\"" + ssid + "\"";
        List<WifiConfiguration> configured = manager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration configuration : configured) {
                if (quotedSsid.equals(configuration.SSID)) {
                    return configuration.networkId;
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        config.BSSID = bssid;
        switch (securityTypeOf(capabilities)) {
            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // A 10, 26 or 58 digit hex key goes as it is, any other key as text.
                config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? password : "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case SECURITY_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = "\"" + password + "\"";
                break;
            case SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.enterpriseConfig.setPassword(password);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return manager.addNetwork(config);
    }

    /**
     * Connects to the network, leaving the others for now.
     */
    public static void enableNetwork2(WifiManager manager, int networkId) {
        manager.disconnect();
        manager.enableNetwork(networkId, true);
        manager.reconnect();
    }
}
