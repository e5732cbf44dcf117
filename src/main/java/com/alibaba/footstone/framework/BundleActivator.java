package com.alibaba.footstone.framework;

import org.json.JSONObject;

/**
 * A bundle's entry point, named by "bundle-activator" in bundle_config.json.
 */
public interface BundleActivator {

    void start(BundleContext context, JSONObject params);

    void lazyInit(BundleContext context);

    void stop(BundleContext context);
}
