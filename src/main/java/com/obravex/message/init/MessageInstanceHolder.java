package com.obravex.message.init;

import com.taobao.tao.powermsg.common.PowerMsgService;

/**
 * Starts the message channel SDK once per process with the app's keys.
 */
public class MessageInstanceHolder {
    private static final MessageInstanceHolder INSTANCE = new MessageInstanceHolder();

    private String appKey;
    private String appSecret;
    private int bizIndex;
    private boolean initialized;

    public static MessageInstanceHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String appKey, String appSecret, int bizIndex) {
        if (initialized) {
            return;
        }
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.bizIndex = bizIndex;
        // Loads the channel's router; null means the SDK is not there, and the next call tries again.
        initialized = PowerMsgService.getImpl() != null;
    }
}
