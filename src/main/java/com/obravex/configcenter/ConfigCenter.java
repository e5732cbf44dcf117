/*
 * Holds only the ConfigListener callback, which is told which namespace was updated and whether it
 * is common.
 */
package com.obravex.configcenter;

public class ConfigCenter {
    public interface ConfigListener {
        public void onConfigUpdate(String ns, boolean isCommon);
    }
}
