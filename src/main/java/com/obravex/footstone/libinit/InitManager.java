/*
 * Static registry that runs library initializers in registration order. Callers add factories at
 * chosen positions and then call initAll. For each factory, initAll creates the config,
 * instantiates the initializer class by reflection and calls init. Init runs on the calling
 * thread, or on a new thread when the config's common settings are async, and each step is timed
 * with TimeConsumer. Failures are logged as warnings rather than thrown. The list is cleared at
 * the end, so each registered factory runs once.
 */
package com.obravex.footstone.libinit;

import android.util.Log;

import com.obravex.footstone.log.TimeConsumer;

import java.util.ArrayList;

public class InitManager {

    /**
     * Shared static list whose order is the init order for initAll.
     */
    private static ArrayList<InitializerFactory<? extends BaseInitializer, ? extends BaseInitConfig>> initializerFactories = new ArrayList<>();

    public static void addFactory(int index, InitializerFactory<? extends BaseInitializer, ? extends BaseInitConfig> factory) {
        int lib_count = initializerFactories.size();
        // Example: with 2 factories registered, index 5 appends at position 2, and index 1 inserts
        // ahead of the current second entry. A negative index reaches ArrayList.add, which throws
        // IndexOutOfBoundsException.
        if (index > lib_count) {
            initializerFactories.add(lib_count, factory);
        } else {
            initializerFactories.add(index, factory);
        }
    }

    public static void initAll() {

        for (InitializerFactory factory : initializerFactories) {
            // Null entries are skipped without timing or logging.
            if (factory == null) {
                continue;
            }

            // For async libraries, stop is called right after the thread starts, so the record
            // covers config creation and thread launch, not the init itself.
            TimeConsumer.TimeRecord timeRecord = TimeConsumer.start("InitManager:<" + factory.getClass().getSimpleName() + "> ");

            final BaseInitConfig config = factory.createConfig();
            // Reads commonInitConfig directly, so a factory returning a null config or one without
            // common settings throws NullPointerException here and ends the loop.
            // BaseInitConfig.Builder.build prevents the second case.
            if (config.commonInitConfig.async) {
                Thread initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BaseInitializer initializer1 = null;
                        try {
                            // The initializer class needs an accessible no-arg constructor; a
                            // reflection failure leaves the variable null and leads to the warning
                            // below.
                            initializer1 = (BaseInitializer) factory.getInitializerType().newInstance();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }

                        if (initializer1 != null) {
                            // A false result only logs a warning; the remaining libraries still
                            // initialise.
                            if (!initializer1.init(config)) {
                                Log.w(InitManager.class.getSimpleName(), "The library:<" + factory.getClass().getSimpleName() + "> init failed");
                            }
                        } else {
                            Log.w(InitManager.class.getSimpleName(), "The library:<" + factory.getClass().getSimpleName() + "> init failed");
                        }
                    }
                });
                // The thread is not joined, so initAll can return before async inits finish, and
                // async inits have no order among themselves.
                initThread.start();
            } else {
                BaseInitializer initializer = null;
                try {
                    initializer = (BaseInitializer) factory.getInitializerType().newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }

                if (initializer != null) {
                    if (!initializer.init(config)) {
                        Log.w(InitManager.class.getSimpleName(), "The library:<" + factory.getClass().getSimpleName() + "> init failed");
                    }
                } else {
                    Log.w(InitManager.class.getSimpleName(), "The library:<" + factory.getClass().getSimpleName() + "> init failed");
                }
            }
            TimeConsumer.stop(timeRecord);

        }
        // After clearing, another initAll does nothing until new factories are added.
        initializerFactories.clear();
    }
}
