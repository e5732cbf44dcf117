// Stand-in for the AppMonitor SDK (com.alibaba.mtl.appmonitor): a measure with its value range and precision.
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    public final String name;
    public final double min;
    public final double max;
    public final double precision;

    public Measure(String name, double min, double max, double precision) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.precision = precision;
    }
}
