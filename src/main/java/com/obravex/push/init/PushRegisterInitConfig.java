/*
 * Init configuration for push registration, carrying an optional user id and a list of business
 * service items that the builder accumulates.
 */
package com.obravex.push.init;

import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.push.ACCSServiceItem;

import java.util.ArrayList;

public final class PushRegisterInitConfig extends BaseInitConfig {
    private String userId;
    private ArrayList<ACCSServiceItem> serviceItems;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns null when addServiceItem was never called, so callers must check for null as well as
     * for an empty list.
     */
    public ArrayList<ACCSServiceItem> getServiceItems() {
        return serviceItems;
    }

    public static class Builder extends BaseInitConfig.Builder<PushRegisterInitConfig, Builder> {

        public Builder(Class<PushRegisterInitConfig> aClass) {
            super(aClass);
        }

        public Builder addServiceItem(ACCSServiceItem item) {
            // The list is created on the first add; later items, duplicates included, are appended
            // in call order.
            if (((PushRegisterInitConfig) config).serviceItems == null) {
                ((PushRegisterInitConfig) config).serviceItems = new ArrayList<ACCSServiceItem>();
            }
            ((PushRegisterInitConfig) config).serviceItems.add(item);
            return this;
        }

    }
}
