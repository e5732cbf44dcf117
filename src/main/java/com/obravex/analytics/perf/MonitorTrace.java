/*
 * Gathers dimension and measure values for one module and monitor point and submits them through
 * AppMonitor.Stat.commit. Measures come either directly from updateMeasure or as a timing between
 * begin and end for the same name. Both land in the same value set, so a shared name overwrites
 * the earlier value. Values are kept after commit, so a second commit sends them again.
 */
package com.obravex.analytics.perf;

import android.os.SystemClock;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.obravex.common.perf.Trace;

import java.util.HashMap;

class MonitorTrace implements Trace {

    private final String module;
    private final String monitorPoint;
    /**
     * Start times keyed by measure name; end removes its entry, so each begin feeds at most one
     * end.
     */
    private final HashMap<String, Long> startTimes = new HashMap<>();
    private DimensionValueSet dimensionValues;
    private MeasureValueSet measureValues;

    MonitorTrace(String module, String monitorPoint) {
        this.module = module;
        this.monitorPoint = monitorPoint;
    }

    @Override
    public Trace updateDimension(String name, String value) {
        if (dimensionValues == null) {
            dimensionValues = DimensionValueSet.create();
        }
        dimensionValues.setValue(name, value);

        return this;
    }

    @Override
    public Trace updateMeasure(String name, double value) {
        if (measureValues == null) {
            measureValues = MeasureValueSet.create();
        }
        measureValues.setValue(name, value);

        return this;
    }

    @Override
    public Trace commit() {
        if (measureValues == null) {
            return this;
        }

        AppMonitor.Stat.commit(module, monitorPoint, dimensionValues, measureValues);

        return this;
    }

    @Override
    public Trace begin(String name) {
        startTimes.put(name, SystemClock.elapsedRealtime());
        return this;
    }

    @Override
    public Trace end(String name) {
        Long startTime = startTimes.remove(name);
        if (startTime != null) {
            if (measureValues == null) {
                measureValues = MeasureValueSet.create();
            }
            // Elapsed milliseconds since begin: a begin at 1000 and an end at 1250 store 250. An
            // end with no matching begin records nothing.
            measureValues.setValue(name, SystemClock.elapsedRealtime() - startTime);
        }
        return this;
    }

}
