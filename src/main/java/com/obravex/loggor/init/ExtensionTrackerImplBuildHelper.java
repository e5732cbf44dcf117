/*
 * Picks the Tracker.Adapter to install through Tracker.setAdapter. If the caller names a class
 * that is set and differs from UtTrackerAdapter, that class is instantiated by reflection. If that
 * fails or yields no adapter, a new UtTrackerAdapter is used instead. TimeConsumer times the whole
 * step.
 */
package com.obravex.loggor.init;

import android.text.TextUtils;

import com.obravex.common.track.Tracker;
import com.obravex.common.track.UtTrackerAdapter;
import com.obravex.footstone.log.TimeConsumer;

class ExtensionTrackerImplBuildHelper {
    private static String defaultAdapterClass = "com.obravex.common.track.UtTrackerAdapter";

    public static void initTracker(String className) {
        final TimeConsumer.TimeRecord record = TimeConsumer.start("ExtensionTrackerImplBuildHelper-->init:");
        Tracker.Adapter tempAdapter = null;
        if (!TextUtils.isEmpty(className) && !defaultAdapterClass.equals(className)) {//if not set adapter class , default
            try {
                final Class<?> tempClass = Class.forName(className);
                // newInstance needs an accessible no-argument constructor. Objects that are not a
                // Tracker.Adapter are ignored, and every exception or Error below is printed and
                // swallowed, so a bad name only leads to the default adapter.
                final Object object = tempClass.newInstance();
                if (object instanceof Tracker.Adapter) {
                    tempAdapter = (Tracker.Adapter) object;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (java.lang.Error e) {
                e.printStackTrace();
            }
        }

        if (tempAdapter == null) {// default adapter
            tempAdapter = new UtTrackerAdapter();
        }
        Tracker.setAdapter(tempAdapter);
        TimeConsumer.stop(record);
    }

}
