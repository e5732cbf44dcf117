/*
 * Data holder for one hotspot. SSID and BSSID are fixed at construction, while the connection
 * state, address, link speed, signal figures and security are filled in later through setters.
 */
package com.obravex.h5plugin.bean;

/**
 * One Wi-Fi hotspot as reported to H5 pages.
 */
public class WifiInfoBean {
    private final String SSID;
    private final String BSSID;
    /**
     * Unset fields keep their Java defaults, so a scanned hotspot that is not the current one
     * reports connected as false, ipAddress as null and every number as 0.
     */
    private boolean connected;
    private String ipAddress;
    /**
     * Mbps; only the connected hotspot has a link speed, other hotspots from a scan keep 0.
     */
    private int linkSpeed;
    /**
     * Held as a plain int; this class puts no range on it.
     */
    private int pskType;
    /**
     * rssi and signalLevel are stored independently and nothing here derives one from the other,
     * so whoever sets them must keep them consistent.
     */
    private int rssi;
    private String security;
    private int signalLevel;

    public WifiInfoBean(String SSID, String BSSID) {
        this.SSID = SSID;
        this.BSSID = BSSID;
    }

    public String getSSID() {
        return SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public int getPskType() {
        return pskType;
    }

    public void setPskType(int pskType) {
        this.pskType = pskType;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }
}
