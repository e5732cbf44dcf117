/*
 * On bundle start, reads the "tabPage" string from the bundle's config parameters and has
 * TabPageManager parse it and register the resulting tab setting.
 */
package com.obravex.uiskeleton.tabpage;

import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.extension.BasicBundleActivator;

import org.json.JSONObject;

public class TabPageActivator extends BasicBundleActivator {
    @Override
    public void start(BundleContext context, JSONObject configParams) {
        super.start(context, configParams);

        String config = configParams.optString("tabPage");

        TabPageManager.getInstance().loadConfig(config);
    }
}
