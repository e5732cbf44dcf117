/*
 * Plugs the AppMonitor backend into the Performance factory: each call builds a fresh MonitorTrace
 * or MonitorRegistry bound to the given module and monitor point.
 */
package com.obravex.analytics.perf;

import com.obravex.common.perf.Performance;
import com.obravex.common.perf.Registry;
import com.obravex.common.perf.Trace;

public class AppMonitorTraceFactory implements Performance.Factory {

    @Override
    public Trace newTrace(String module, String monitorPoint) {
        return new MonitorTrace(module, monitorPoint);
    }

    @Override
    public Registry newRegistry(String module, String monitorPoint) {
        return new MonitorRegistry(module, monitorPoint);
    }

}
