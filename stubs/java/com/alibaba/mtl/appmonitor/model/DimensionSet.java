// Stand-in for the AppMonitor SDK (com.alibaba.mtl.appmonitor): the dimension names (and default values) registered for a monitor point.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionSet {
    /** Dimension name to its default value (null when none was given). */
    public final Map<String, String> dimensions = new LinkedHashMap<String, String>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(String name) {
        return addDimension(name, null);
    }

    public DimensionSet addDimension(String name, String defaultValue) {
        dimensions.put(name, defaultValue);
        return this;
    }
}
