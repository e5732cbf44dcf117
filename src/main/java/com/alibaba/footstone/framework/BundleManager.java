/*
 * Starts bundles from JSON entries and keeps the ones that started, all sharing one BundleContext
 * built from service, router and event managers. init asks the factory for a bundle per entry's
 * "bundle-type" and starts it with the entry's name, version, activator and params. lazyInit
 * queues this object on the executor, whose run calls lazyInit on each kept bundle; deinit stops
 * and clears them. init, run and deinit all lock the bundle list, so the executor thread never
 * walks it while it is being filled or cleared.
 */
package com.alibaba.footstone.framework;

import android.support.annotation.MainThread;
import android.support.annotation.VisibleForTesting;

import com.alibaba.footstone.framework.extension.DefaultBundleFactory;
import com.alibaba.footstone.framework.message.EventManager;
import com.alibaba.footstone.framework.router.RouterManager;
import com.alibaba.footstone.framework.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleManager implements Runnable {

    /**
     * Holds only bundles whose start returned true; its monitor is the lock for every pass over
     * it.
     */
    private final List<Bundle>  bundles;
    private final BundleContext bundleContext;
    private final BundleFactory factory;
    /**
     * Replaceable through updateExecutorService, so it is not final.
     */
    private ExecutorService executorService;

    /**
     * Returning false skips the entry before any bundle object is created.
     */
    public interface Filter {
        boolean shouldInit(JSONObject params);
    }

    public BundleManager() {
        this(null, null);
    }

    public BundleManager(ExecutorService executorService) {
        this(executorService, null);
    }

    public BundleManager(ExecutorService executorService, BundleFactory customFactory) {
        bundles = new ArrayList<>(0);
        // A null argument gives a single-thread executor, so queued lazy inits run one at a time
        // in submission order.
        this.executorService = (executorService == null) ? Executors.newSingleThreadExecutor() : executorService;
        bundleContext = new DefaultBundleContext(new ServiceManager(), new RouterManager(), new EventManager());
        // A null customFactory is allowed; the default factory then always builds BasicBundle.
        factory = new DefaultBundleFactory(customFactory);
    }

    @MainThread
    public void init(JSONArray items) {
        init(items, null);
    }

    @MainThread
    public void init(JSONArray items, Filter filter) {
        synchronized (bundles) {
            // A JSONException on one element is printed and that entry skipped, but a
            // BundleFrameworkException from start leaves the loop, keeping bundles already added.
            for (int i = 0, len = items.length(); i < len; i++) {
                try {
                    JSONObject item = items.getJSONObject(i);

                    if (filter != null && !filter.shouldInit(item)) {
                        continue;
                    }

                    Bundle bundle = factory.createBundle(item.optString("bundle-type"), bundleContext);

                    // A missing "bundle-params" passes null; a false result, as from an already
                    // started bundle, keeps it out of the list.
                    if (bundle.start(item.optString("bundle-name"), item.optString("bundle-version"),
                            item.optString("bundle-activator"), item.optJSONObject("bundle-params")))
                        this.bundles.add(bundle);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void lazyInit() {
        // Each call queues another pass, so calling twice runs every bundle's lazyInit twice.
        executorService.execute(this);
    }

    @MainThread
    public void deinit() {
        synchronized (bundles) {
            for (Bundle bundle : bundles) {
                bundle.stop();
            }
            this.bundles.clear();
        }
    }

    @Override
    public void run() {
        // Runs on the executor thread and holds the list lock until every bundle's lazyInit
        // returns.
        synchronized (bundles) {
            for (Bundle bundle : bundles)
                bundle.lazyInit();
        }
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public void updateExecutorService(ExecutorService executorService) {
        if (executorService == null) {
            return;
        }
        // The previous executor is left as it is; only later lazyInit calls use the new one.
        this.executorService = executorService;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    @VisibleForTesting
    public int getBundleCount() {
        return bundles.size();
    }

    @VisibleForTesting
    List<Bundle> getBundles() {
        // Returns a copy, so callers cannot change the managed list.
        return new ArrayList<>(bundles);
    }
}
