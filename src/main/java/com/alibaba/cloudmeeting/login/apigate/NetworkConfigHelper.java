package com.alibaba.cloudmeeting.login.apigate;

public class NetworkConfigHelper {
    public void addNetwork(String name, String domain, String appKey, String bizSecret) {
    }
}
