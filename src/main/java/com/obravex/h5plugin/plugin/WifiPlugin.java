/*
 * Answers three JavaScript bridge actions about Wi-Fi: report the current connection, list nearby
 * networks, and connect to a given network. Each action first requests the fine and coarse
 * location permissions and replies with errorCode "3" if any is denied. Listing either reads
 * cached scan results or starts a scan and waits for the scan broadcast. Connecting runs on an IO
 * thread and relies on state shared through static fields. A handler fires a timeout and a
 * one-second retry, and a single static broadcast receiver reports success once the target network
 * completes association. At most one such receiver and one handler exist at a time, and a newer
 * request replaces the older one.
 */
package com.obravex.h5plugin.plugin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.h5plugin.bean.WifiInfoBean;
import com.obravex.h5plugin.utils.WifiUtils;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要注意WifiInfo中的MAC地址在Android 6.0及以上已经损坏修改，这意味着不能得到真实的MAC地址。
 * WifiInfo中的SSID和BSSID在定位权限未开启的时候会为空
 */
public class WifiPlugin extends H5SimplePlugin {

    /**
     * Shared by every instance of this plugin, so a new connectWifi call clears any timeout or
     * retry still pending from an earlier one.
     */
    private static Handler handler;
    @Override
    public void onPrepare(H5EventFilter filter) {
        // These three actions are the only ones handled here; anything else falls through to the
        // superclass in handleEvent.
        filter.addAction("getWifiInfo");//当前wifi信息
        filter.addAction("getWifiList");//wifi列表
        filter.addAction("connectWifi");//连接wifi
    }

    /**
     * Returning true for the three actions marks them handled at once. The reply is sent later
     * through the bridge context, from the permission callback or from a broadcast.
     */
    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if ("getWifiInfo".equals(action)) {
            PermissionUtil.requestPermissions(new DefaultListener() {
                @Override
                public void onPermissionChecked(List<PermissonResult> granted, List<PermissonResult> denied) {
                    if (denied.isEmpty()) {
                        sendConnectionInfo(event, context);
                    } else {
                        sendPermissionDenied(context);
                    }
                }
            },Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if ("getWifiList".equals(action)) {
            //listWifi
            PermissionUtil.requestPermissions(new DefaultListener() {
                @Override
                public void onPermissionChecked(List<PermissonResult> granted, List<PermissonResult> denied) {
                    if (denied.isEmpty()) {
                        listWifi(event, context);
                    } else {
                        sendPermissionDenied(context);
                    }
                }
            },Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if ("connectWifi".equals(action)) {
            PermissionUtil.requestPermissions(new DefaultListener() {
                @Override
                public void onPermissionChecked(List<PermissonResult> granted, List<PermissonResult> denied) {
                    if (denied.isEmpty()) {
                        // Any exception thrown while preparing or starting the connection becomes
                        // a bridge reply with errorCode "3" and the exception's message, the same
                        // code used for denied permissions.
                        try {
                            connectWifi(event, context);
                        }catch (Exception e){
                            JSONObject result = new JSONObject();
                            result.put("errorCode","3");
                            result.put("errorMessage",e.getMessage());
                            context.sendBridgeResult(result);
                        }
                    } else {
                        sendPermissionDenied(context);
                    }
                }
            },Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        }else{
            return super.handleEvent(event, context);
        }
        return true;
    }

    private void sendPermissionDenied(H5BridgeContext context) {
        JSONObject result = new JSONObject();
        result.put("errorCode","3");
        result.put("errorMessage", "wifi permission is denied!");
        context.sendBridgeResult(result);
    }

    /**
     * Checks in order: Wi-Fi off gives errorCode "10", and a network id of -1 (not attached to any
     * network) gives "11". Otherwise the reply is a "currentNetwork" object with SSID, BSSID, MAC,
     * dotted IP, link speed and RSSI, and errorCode "0" sits inside that object.
     */
    private void sendConnectionInfo(H5Event event, H5BridgeContext context) {
        WifiManager manager = getWifiManager(event);
        if (!manager.isWifiEnabled()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "10");
            result.put("errorMessage", "wifi is disenabled");
            context.sendBridgeResult(result);
            return;
        }

        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            JSONObject wifi = new JSONObject();
            wifi.put("errorCode", "0");
            wifi.put("SSID",wifiInfo.getSSID());
            wifi.put("BSSID", wifiInfo.getBSSID());
            wifi.put("MAC", wifiInfo.getMacAddress());
            wifi.put("ipAddress", WifiUtils.intToIp(wifiInfo.getIpAddress()));
            wifi.put("linkSpeed", wifiInfo.getLinkSpeed());
            wifi.put("rssi", wifiInfo.getRssi());
            JSONObject result = new JSONObject();
            result.put("currentNetwork", wifi);
            context.sendBridgeResult(result);
        } else {
            JSONObject result = new JSONObject();
            result.put("errorCode", "11");
            result.put("errorMessage", "wifi is not connected");
            context.sendBridgeResult(result);
        }
    }

    /**
     * If Wi-Fi is off it is switched on before reading results. Only type "forcedScan" starts a
     * new scan and defers the reply to the scan-results broadcast; any other type, or none,
     * replies at once with the last cached results.
     */
    private void listWifi(H5Event event, H5BridgeContext context) {
        JSONObject params = event.getParam();
        String type = H5Utils.getString(params, "type", "");
        boolean androidForceScan = "forcedScan".equals(type);

        WifiManager wifiManager = getWifiManager(event);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        if (androidForceScan) {
            // The receiver is registered before startScan so the results broadcast cannot arrive
            // before anything is listening.
            MsgReceiver.registerScanReceiver(event.getActivity(), wifiManager, context);
            wifiManager.startScan();
        } else {
            sendWifiList(wifiManager, context);
        }
    }

    private WifiManager getWifiManager(H5Event event) {
        return (WifiManager)event.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A null scan list from the manager and an empty one both give {"wifiList": []}, so the page
     * always receives an array.
     */
    private static void sendWifiList(WifiManager manager, H5BridgeContext bridgeContext) {
        List<ScanResult> scanResults = manager.getScanResults();
        WifiInfo wifiInfo = manager.getConnectionInfo();
        List<WifiInfoBean> wifiInfoBeans = buildWifiInfoBeans(scanResults, wifiInfo);

        if (wifiInfoBeans != null) {
            JSONObject result = new JSONObject();
            if (wifiInfoBeans.isEmpty()) {
                result.put("wifiList", new JSONArray());
            } else {
                result.put("wifiList", toJsonArray(wifiInfoBeans));
            }
            bridgeContext.sendBridgeResult(result);
        } else {
            JSONObject result = new JSONObject();
            result.put("wifiList", new JSONArray());
            bridgeContext.sendBridgeResult(result);
        }
    }
    /**
     * Null beans are skipped, so the array can be shorter than the input list.
     */
    private static JSONArray toJsonArray(List<WifiInfoBean> wifiInfoBeans) {
        JSONArray array = new JSONArray();
        if(wifiInfoBeans == null || wifiInfoBeans.isEmpty()){
            return array;
        }
        for (WifiInfoBean wifiInfoBean : wifiInfoBeans) {
            if(wifiInfoBean == null)continue;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BSSID", wifiInfoBean.getBSSID());
            jsonObject.put("SSID", wifiInfoBean.getSSID());
            jsonObject.put("isConnected", wifiInfoBean.isConnected());
            jsonObject.put("ipAddress", wifiInfoBean.getIpAddress());
            jsonObject.put("linkSpeed", wifiInfoBean.getLinkSpeed());
            jsonObject.put("pskType", wifiInfoBean.getPskType());
            jsonObject.put("rssi", wifiInfoBean.getRssi());
            jsonObject.put("security", wifiInfoBean.getSecurity());
            jsonObject.put("signalLevel", wifiInfoBean.getSignalLevel());
            array.add(jsonObject);
        }
        return array;
    }

    /**
     * A result counts as connected only when the current connection's BSSID is non-empty and
     * equals the result's BSSID. Only that entry gets the dotted IP and link speed; every other
     * entry gets an empty IP and an unset link speed. For every entry, RSSI comes from the scan
     * level, security and PSK type come from the capabilities string, and signalLevel is set to 0.
     */
    private static List<WifiInfoBean> buildWifiInfoBeans(List<ScanResult> scanResults, WifiInfo connectedWifi) {
        if (scanResults == null) {
            return null;
        }

        List<WifiInfoBean> wifiInfoBeans = new ArrayList<>(scanResults.size());
        for (ScanResult scanResult : scanResults) {
            WifiInfoBean wifiInfoBean = new WifiInfoBean(scanResult.SSID, scanResult.BSSID);
            if (connectedWifi == null || TextUtils.isEmpty(connectedWifi.getBSSID()) || !connectedWifi.getBSSID().equals(scanResult.BSSID)) {
                wifiInfoBean.setConnected(false);
                wifiInfoBean.setIpAddress("");
            } else {
                wifiInfoBean.setConnected(true);
                String ip = WifiUtils.intToIp(connectedWifi.getIpAddress());
                wifiInfoBean.setIpAddress(ip);
                wifiInfoBean.setLinkSpeed(connectedWifi.getLinkSpeed());
            }
            wifiInfoBean.setPskType(WifiUtils.getPskType(scanResult).toInt());
            wifiInfoBean.setRssi(scanResult.level);
            wifiInfoBean.setSecurity(WifiUtils.securityTypeOf(scanResult.capabilities));
            wifiInfoBean.setSignalLevel(0);
            wifiInfoBeans.add(wifiInfoBean);
        }
        return wifiInfoBeans;
    }

    /**
     * SSID and BSSID are both required, and a missing one gives errorCode "2". The timeout
     * defaults to 5000 ms, and an empty password is passed through unchanged. If the device is
     * already on that network the reply is "success", and no handler or receiver is set up.
     */
    private void connectWifi(H5Event event, final H5BridgeContext bridgeContext) {
        JSONObject params = event.getParam();
        final String ssid = H5Utils.getString(params, "SSID", "");
        final String bssid = H5Utils.getString(params, "BSSID", "");
        final int timeout = H5Utils.getInt(params, "timeout", 5000);
        String password = H5Utils.getString(params, "password", "");
        if (TextUtils.isEmpty(bssid) || TextUtils.isEmpty(ssid)) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "2");
            result.put("errorMessage", "BSSID or SSID is empty");
            bridgeContext.sendBridgeResult(result);
            return;
        }

        WifiManager manager = getWifiManager(event);
        manager.setWifiEnabled(true);
        // 判断是不是已经连接了
        if (WifiUtils.isConnected(manager, ssid, bssid)) {
            JSONObject result = new JSONObject();
            result.put("state", "success");
            bridgeContext.sendBridgeResult(result);
            return;
        }

        // The target must appear in the current scan results with both BSSID and SSID matching.
        // Its capabilities string is what the connect step uses to pick a security type; without a
        // match the reply is errorCode "10".
        ScanResult scanResult = null;
        List<ScanResult> scanResults = manager.getScanResults();
        for (ScanResult r : scanResults) {
            if (bssid.equals(r.BSSID) && ssid.equals(r.SSID)) {
                scanResult = r;
                break;
            }
        }

        if (scanResult == null) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "10");
            result.put("errorMessage", "can't find the hot pints");
            bridgeContext.sendBridgeResult(result);
            return;
        }

        WifiConnectParams params2 = new WifiConnectParams(scanResult.capabilities,ssid,bssid,password);
        params2.context = event.getActivity();
        params2.bridgeContext = bridgeContext;
        params2.wifiManager = manager;
        // The connection is started once now and once more through message 2 after 1000 ms.
        // Message 1 carries the timeout. With the default timeout, the retry runs at 1 s and the
        // "timeout" reply at 5 s, unless a success broadcast first removes both messages.
        startConnect(params2);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new ConnectHandler(bridgeContext);
        handler.sendEmptyMessageDelayed(1, timeout);
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = params2;
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates it inside connectWifi. Message 1 unregisters the receiver and replies "timeout";
     * message 2 repeats startConnect with the same parameters.
     */
    static class ConnectHandler extends Handler {
        private H5BridgeContext bridgeContext;

        public ConnectHandler(H5BridgeContext bridgeContext) {
            this.bridgeContext = bridgeContext;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MsgReceiver.unregisterReceiver();
                JSONObject result = new JSONObject();
                result.put("state", "timeout");
                bridgeContext.sendBridgeResult(result);
            } else if (msg.what == 2) {
                WifiConnectParams params = (WifiConnectParams) msg.obj;
                startConnect(params);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The state receiver is registered before the network is enabled, so the state-change
     * broadcast for this network id can be caught. On the one-second retry the same bridge context
     * is passed, so registerStateReceiver keeps the existing receiver and its first network id.
     */
    static void startConnect(final WifiConnectParams params) {
        SchedulerUtils.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                int networkId = WifiUtils.connectOrAddNetwork(params.wifiManager,params.ssid, params.bssid, params.password,params.capabilities);
                MsgReceiver.registerStateReceiver(params.context, params.wifiManager, networkId, params.bridgeContext);
                WifiUtils.enableNetwork2(params.wifiManager, networkId);
            }
        });
    }

    /**
     * The four network fields are fixed at construction. Context, bridge context and manager are
     * assigned by connectWifi just after, and all must be set before startConnect reads them.
     */
    static class WifiConnectParams{
        public final String capabilities;
        public final String ssid;
        public  final String password;
        public  final String bssid;

        public Context context;
        public H5BridgeContext bridgeContext;
        public WifiManager wifiManager;
        public WifiConnectParams(String capabilities, String ssid, String bssid,String password) {
            this.capabilities = capabilities;
            this.ssid = ssid;
            this.password = password;
            this.bssid = bssid;
        }
    }
    /**
     * The static receiver and context track the single active registration, so unregisterReceiver
     * can reach it from anywhere. The instance fields hold what that registration needs to reply.
     * For a scan registration networkId is 0 and is not read.
     */
    static class MsgReceiver extends BroadcastReceiver {
        int networkId;
        WifiManager wifiManager;
        static MsgReceiver receiver;
        static Context context;
        H5BridgeContext bridgeContext;

        /**
         * Any receiver already registered, whether for a scan or a connection, is removed first.
         * Only one bridge context can then be answered by a broadcast at a time.
         */
        public static void registerScanReceiver(Context context, WifiManager wifiManager, H5BridgeContext bridgeContext) {
            unregisterReceiver();
            MsgReceiver.context = context;
            receiver = new MsgReceiver(wifiManager,0, bridgeContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(receiver, intentFilter);

        }

        /**
         * A null context or manager makes this a no-op. A receiver belonging to another bridge
         * context is replaced, while one for the same context is kept, so repeated connect
         * attempts share one registration.
         */
        public static void registerStateReceiver(Context context, WifiManager wifiManager, int networkId, H5BridgeContext bridgeContext) {
            if (context != null && wifiManager != null) {
                if (receiver != null && receiver.bridgeContext != bridgeContext) {
                    unregisterReceiver();
                }
                MsgReceiver.context = context;
                if (receiver == null) {
                    receiver = new MsgReceiver(wifiManager, networkId, bridgeContext);
                    IntentFilter intentFilter = new IntentFilter(
                            WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    context.registerReceiver(receiver, intentFilter);
                }

            }
        }

        public MsgReceiver(WifiManager wifiManager, int networkId, H5BridgeContext bridgeContext) {
            this.wifiManager = wifiManager;
            this.networkId = networkId;
            this.bridgeContext = bridgeContext;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Success requires both the matching network id and a COMPLETED supplicant state.
                // Earlier state broadcasts for this or other networks are ignored, and the
                // receiver keeps waiting.
                if (wifiInfo.getNetworkId() == networkId && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    JSONObject result = new JSONObject();
                    result.put("state", "success");
                    bridgeContext.sendBridgeResult(result);
                    // Clearing the handler cancels both the pending timeout and the retry, so no
                    // "timeout" reply follows the success.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    unregisterReceiver();
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Scan registrations are one-shot: the first results broadcast sends the list and
                // removes the receiver.
                sendWifiList(wifiManager, bridgeContext);
                unregisterReceiver();
            }
        }

        /**
         * Does nothing unless both statics are set. The exception is ignored in case the receiver
         * was already unregistered, and the statics are cleared either way so the next register
         * call creates a fresh receiver.
         */
        public static void unregisterReceiver(){
            if (context!=null&&receiver!=null){
                try {
                    context.unregisterReceiver(receiver);
                }catch (Exception e){
                    // 接收器可能已被注销
                }
                context = null;
                receiver = null;
            }
        }
    }

}
