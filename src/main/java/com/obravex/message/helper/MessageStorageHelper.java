package com.obravex.message.helper;

import com.obravex.message.constants.MessageConfig;

/**
 * Process-wide state of the live message channel: the ACCS biz services from the message bundle's
 * config, and the current live's keys and counters.
 */
public class MessageStorageHelper {

    private static final MessageStorageHelper INSTANCE = new MessageStorageHelper();

    public String liveId;
    public String bizKey;
    public String bizToken;
    public String userId;
    public String userName;
    public long seqId;
    public int count;
    public long timeout;
    public MessageConfig config;

    /**
     * JSON array of ACCS service items, as given by "bizServices".
     */
    private volatile String accsServices;

    public static MessageStorageHelper getInstance() {
        return INSTANCE;
    }

    public void setBizServices(String bizServices) {
        accsServices = bizServices;
    }

    public String getAccsServices() {
        return accsServices;
    }
}
