/*
 * Default Bundle that moves between STATE_STOP and STATE_START, with start, stop and lazyInit
 * synchronized on the instance. start uses a BasicBundleActivator when no activator class name is
 * given, otherwise loads one by name through reflection. It then calls the activator's start with
 * the shared context and params and marks the bundle started only if that succeeds. Every failure
 * comes out as BundleFrameworkException with the state still stopped. stop and lazyInit act only
 * on a started bundle and go through doStop and doLazyInit, which subclasses can override.
 */
package com.alibaba.footstone.framework.extension;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.alibaba.footstone.framework.Bundle;
import com.alibaba.footstone.framework.BundleActivator;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.BundleFrameworkException;

import org.json.JSONObject;

public class BasicBundle implements Bundle {

    protected final BundleContext bundleContext;
    /**
     * Volatile so getState reads the latest value without taking the lock; writes happen only
     * inside synchronized methods.
     */
    protected volatile int bundleState = STATE_STOP;
    protected BundleActivator bundleActivator;

    private String bundleName;
    private String bundleVersion;

    /**
     * Package-private, so outside this package bundles come from DefaultBundleFactory or a
     * subclass.
     */
    BasicBundle(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    @Override
    synchronized public boolean start(String name, String version, String activatorName, JSONObject params) throws BundleFrameworkException {
        // Starting twice returns false, which BundleManager takes as "do not add".
        if (bundleState == STATE_START) return false;

        // Stored before the activator loads, so they stay set after a failed start and feed the
        // error message below.
        this.bundleName = name;
        this.bundleVersion = version;

        try {
            // Null or "" selects BasicBundleActivator, which only reads the optional "router"
            // params.
            if (TextUtils.isEmpty(activatorName)) {
                bundleActivator = new BasicBundleActivator();
            } else {
                bundleActivator = getActivatorInstance(activatorName);
            }

            try {
                // Any exception from the activator is wrapped, leaving the state stopped though
                // bundleActivator already holds the instance.
                bundleActivator.start(bundleContext, params);
            } catch (Exception e) {
                e.printStackTrace();
                throw new BundleFrameworkException("Failed to start activator :" + activatorName, e);
            }

            bundleState = STATE_START;
            return true;
        } catch (ClassNotFoundException e) {
            // These catches cover only loading the activator class, since errors from its start
            // are wrapped above.
            throw new BundleFrameworkException("Failed to find activator class:" + activatorName, e);
        } catch (InstantiationException e) {
            throw new BundleFrameworkException("Can't get new instance of activator:" + activatorName, e);
        } catch (IllegalAccessException e) {
            throw new BundleFrameworkException("Activator constructor can't access:" + activatorName, e);
        } catch (NullPointerException e) {
            throw new BundleFrameworkException("No value for bundle-activator:" + activatorName + " name:" + bundleName, e);
        }
    }

    protected BundleActivator getActivatorInstance(String activatorName) throws
        ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The class needs an accessible no-argument constructor; a class that is not a
        // BundleActivator fails the cast with an unchecked ClassCastException, which is not caught
        // in start.
        return (BundleActivator) Class.forName(activatorName).newInstance();
    }

    @Override
    synchronized public void stop() {
        if (bundleState != STATE_START) return;
        // State changes before doStop, so a repeated stop is a no-op even if the activator's stop
        // throws.
        bundleState = STATE_STOP;
        doStop();
    }

    protected void doStop() {
        bundleActivator.stop(bundleContext);
    }

    @Override
    synchronized public void lazyInit() {
        if (bundleState != STATE_START) return;

        try {
            // Exceptions are swallowed so one failing bundle does not end BundleManager.run before
            // the bundles after it.
            doLazyInit();
        }
        catch (Exception e) {
            // failures during lazy init are ignored
        }
    }

    protected void doLazyInit() {
        bundleActivator.lazyInit(bundleContext);
    }

    @Override
    public String getName() {
        return bundleName;
    }

    @Override
    public String getVersion() {
        return bundleVersion;
    }

    @Override
    public int getState() {
        return bundleState;
    }

////////////////////////////////////////////////////////////
//
// for test
//
///////////////////////////////////////////////////////////

    @VisibleForTesting
    BundleActivator getBundleActivator() {
        return bundleActivator;
    }
}
