/*
 * Collects the dimensions and measures of one module and monitor point through chained add calls,
 * then hands them to AppMonitor in a single register call. Both sets start null and are created on
 * the first add of their kind, so register must come after the adds to include them.
 */
package com.obravex.analytics.perf;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.obravex.common.perf.Registry;

class MonitorRegistry implements Registry {

    private final String module;
    private final String monitorPoint;
    /**
     * Null until the first addDimension call, and a null set selects the measure-only register
     * overload.
     */
    private DimensionSet dimensionSet;
    private MeasureSet measureSet;

    MonitorRegistry(String module, String monitorPoint) {
        this.module = module;
        this.monitorPoint = monitorPoint;
    }

    @Override
    public Registry addDimension(String name) {
        if (dimensionSet == null) {
            dimensionSet = DimensionSet.create();
        }
        dimensionSet.addDimension(name);

        return this;
    }

    @Override
    public Registry addDimension(String name, String valueRange) {
        if (dimensionSet == null) {
            dimensionSet = DimensionSet.create();
        }
        dimensionSet.addDimension(name, valueRange);

        return this;
    }

    @Override
    public Registry addMeasure(String name) {
        if (measureSet == null) {
            measureSet = MeasureSet.create();
        }
        measureSet.addMeasure(name);

        return this;
    }

    @Override
    public Registry addMeasure(String name, double min, double max, double precision) {
        if (measureSet == null) {
            measureSet = MeasureSet.create();
        }
        // Min, max and precision travel inside one Measure object instead of a plain name.
        measureSet.addMeasure(new Measure(name, min, max, precision));

        return this;
    }

    @Override
    public void register() {
        // With no measure added, register does nothing, even if dimensions were added.
        if (measureSet == null) {
            return;
        }
        if (dimensionSet == null) {
            AppMonitor.register(module, monitorPoint, measureSet);
        } else {
            AppMonitor.register(module, monitorPoint, measureSet, dimensionSet);
        }
    }

}
