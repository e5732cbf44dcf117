package com.obravex.footstone.log;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a step takes: start returns a record, stop logs the time since then.
 */
public class TimeConsumer {

    private static final String TAG = "TimeConsumer";

    public static class TimeRecord {
        final String name;
        final long startTime;

        TimeRecord(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
        }
    }

    public static TimeRecord start(String name) {
        return new TimeRecord(name, SystemClock.elapsedRealtime());
    }

    /**
     * Returns the milliseconds since the record was started, or -1 for no record.
     */
    public static long stop(TimeRecord record) {
        if (record == null) {
            return -1;
        }
        long cost = SystemClock.elapsedRealtime() - record.startTime;
        Log.d(TAG, record.name + " cost " + cost + "ms");
        return cost;
    }
}
