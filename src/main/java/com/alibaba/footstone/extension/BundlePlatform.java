/*
 * Keeps one process-wide BundleManager behind a singleton and feeds it bundle entries from a JSON
 * config. The config, from a stream or an app asset, must be an object whose "bundles" array is
 * handed to the manager, optionally skipping entries whose "bundle-env" is "mainProcess". The
 * expected order is init or loadBundlesViaAssetConfig first, then lazyInit to run deferred setup
 * on the manager's executor, and deinit to stop everything. Static methods reach the same instance
 * to expose the shared BundleContext and executor.
 */
package com.alibaba.footstone.extension;

import android.app.Application;
import android.support.annotation.VisibleForTesting;

import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.BundleFrameworkException;
import com.alibaba.footstone.framework.BundleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundlePlatform {

    /**
     * Created when the class loads, so the static accessors below can use it without any setup
     * call.
     */
    private static BundlePlatform sInstance = new BundlePlatform();

    public static BundlePlatform getInstance() {
        return sInstance;
    }

    /**
     * Built in the private constructor with a default single-thread executor and no custom bundle
     * factory.
     */
    private BundleManager bundleMgr;

    private BundlePlatform() {
        bundleMgr = new BundleManager();
    }

    @Deprecated
    public void init(InputStream inputStream, boolean initBundleInProcess) throws IOException {
        //read and parse configuration string
        JSONArray ruleItems = readConfigFile(inputStream);
        // A null filter starts every entry; otherwise an entry like {"bundle-env":"mainProcess"}
        // is skipped, while an entry with no "bundle-env" gives "" from optString and is started.
        bundleMgr.init(ruleItems, initBundleInProcess ? null : new BundleManager.Filter() {
            @Override
            public boolean shouldInit(JSONObject params) {
                // skip bundles that are restricted to the main process
                return !"mainProcess".equals(params.optString("bundle-env"));
            }
        });
    }

    /**
     * Any failure opening or parsing the asset is printed and swallowed, leaving jsonArray null so
     * no bundle starts. BundleFrameworkException is unchecked and is caught here too, but
     * exceptions from bundleMgr.init sit outside the try and propagate.
     */
    public void loadBundlesViaAssetConfig(Application application, String assetPath, boolean initAll) {
        JSONArray jsonArray = null;
        try {
            InputStream inputStream = application.getAssets().open(assetPath);
            jsonArray = readConfigFile(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            bundleMgr.init(jsonArray, initAll ? null : new BundleManager.Filter() {
                @Override
                public boolean shouldInit(JSONObject params) {
                    // skip bundles that are restricted to the main process
                    return !"mainProcess".equals(params.optString("bundle-env"));
                }
            });
        }
    }

    /**
     * Returns at once; the bundles' lazyInit calls run later on the manager's executor.
     */
    public void lazyInit() {
        bundleMgr.lazyInit();
    }

////////////////////////////////////////////////////////////
//
// Read and parse config file
//
////////////////////////////////////////////////////////////

    private JSONArray readConfigFile(InputStream inputStream) throws IOException {
        // A JSON syntax error or a missing "bundles" key becomes BundleFrameworkException; stream
        // read errors still surface as IOException.
        try {
            JSONObject jsonObject = new JSONObject(readFile(inputStream));
            return jsonObject.getJSONArray("bundles");
        } catch (JSONException e) {
            throw new BundleFrameworkException("config file error.", e);
        }
    }


    /**
     * Reads line by line with the platform default charset and re-adds "\n" after each line,
     * including the last.
     */
    private String readFile(InputStream inputStream) throws IOException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString();
        } finally {
            // The reader is null only if its construction threw; closing it also closes the
            // caller's stream, even on a read error.
            if (reader != null) {
                reader.close();
            }
        }
    }

////////////////////////////////////////////////////////////
//
// external interface
//
////////////////////////////////////////////////////////////

    public static BundleContext getBundleContext() {
        // The context is shared by every bundle this manager starts, so services and routes
        // registered by one bundle are seen by the others.
        if (sInstance.bundleMgr != null) {
            return sInstance.bundleMgr.getBundleContext();
        }
        throw new BundleFrameworkException("bundle manager is not initialized.");
    }

    /**
     * A null executor is ignored; a new one only affects later lazyInit calls.
     */
    public static void updateExecutorService(ExecutorService executorService) {
        if (executorService != null) {
            sInstance.bundleMgr.updateExecutorService(executorService);
        }
    }

    public static ExecutorService getExecutorService() {
        return sInstance.bundleMgr.getExecutorService();
    }

    /**
     * Stops bundles in start order and empties the list, so a later init creates fresh bundle
     * instances.
     */
    public void deinit() {
        //stop all bundles
        bundleMgr.deinit();
    }

////////////////////////////////////////////////////////////
//
// for test
//
////////////////////////////////////////////////////////////

    @VisibleForTesting
    BundleManager getBundleMgr() {
        return bundleMgr;
    }
}
