// Stand-in for the AppMonitor SDK (com.alibaba.mtl.appmonitor): the measures registered for a monitor point.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {
    public final List<Measure> measures = new ArrayList<Measure>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    public MeasureSet addMeasure(Measure measure) {
        if (measure != null) measures.add(measure);
        return this;
    }

    /** A measure without a range. */
    public MeasureSet addMeasure(String name) {
        return addMeasure(new Measure(name, -Double.MAX_VALUE, Double.MAX_VALUE, 0));
    }
}
