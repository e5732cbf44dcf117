// Stand-in for MessageKit (com.taobao.tao.messagekit): the remote switches of the message SDK.
// No remote configuration is served here, so every switch keeps its default.
package com.taobao.tao.messagekit.base;

public final class ConfigManager {
    private ConfigManager() {
    }

    public static int getRemoteInt(String key, int defaultValue) {
        return defaultValue;
    }
}
