/*
 * Creates a bundle of the named type for the given shared context.
 */
package com.alibaba.footstone.framework;

public interface BundleFactory {

    Bundle createBundle(String bundleType, BundleContext bundleContext);
}
