/*
 * Creates bundles by asking an optional custom factory first and using its result when it is not
 * null. Otherwise it returns a BasicBundle on the given context, so bundleType only matters to the
 * custom factory.
 */
package com.alibaba.footstone.framework.extension;

import com.alibaba.footstone.framework.Bundle;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.BundleFactory;

public class DefaultBundleFactory implements BundleFactory {

    private final BundleFactory customFactory;

    public DefaultBundleFactory(BundleFactory customFactory) {
        this.customFactory = customFactory;
    }

    @Override
    public Bundle createBundle(String bundleType, BundleContext bundleContext) {

        if (customFactory != null) {
            Bundle bundle = customFactory.createBundle(bundleType, bundleContext);
            if (bundle != null) {
                return bundle;
            }
        }

        return new BasicBundle(bundleContext);
    }
}
