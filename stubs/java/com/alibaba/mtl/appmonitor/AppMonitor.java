// Stand-in for the AppMonitor SDK (com.alibaba.mtl.appmonitor): an in-memory sink. Registered
// monitor points are kept in REGISTERED, every commit in RECORDS (one field map each: "type"
// counter/alarm/stat, "module", "point", and the values), so a test can see what was sent; no network.
// A stat takes the registered dimension defaults for dimensions it leaves unset, and drops measure
// values outside the registered range.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {
    public static final Map<String, Object[]> REGISTERED = new ConcurrentHashMap<String, Object[]>();
    public static final List<Map<String, String>> RECORDS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Map<String, String> NONE = Collections.emptyMap();

    public static void register(String module, String point, MeasureSet measures) {
        register(module, point, measures, null);
    }

    /** Key "module/point", value {MeasureSet, DimensionSet or null}. */
    public static void register(String module, String point, MeasureSet measures, DimensionSet dimensions) {
        REGISTERED.put(module + "/" + point, new Object[]{measures, dimensions});
    }

    private static void record(String type, String module, String point, Map<String, String> more, String... kv) {
        Map<String, String> r = new HashMap<String, String>(more);
        r.put("type", type);
        r.put("module", module);
        r.put("point", point);
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) r.put(kv[i], kv[i + 1]);
        RECORDS.add(r);
    }

    public static class Counter {
        public static void commit(String module, String point, double value) {
            record("counter", module, point, NONE, "value", String.valueOf(value));
        }

        public static void commit(String module, String point, String arg, double value) {
            record("counter", module, point, NONE, "value", String.valueOf(value), "arg", arg);
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String point) {
            record("alarm", module, point, NONE, "success", "true");
        }

        public static void commitSuccess(String module, String point, String arg) {
            record("alarm", module, point, NONE, "success", "true", "arg", arg);
        }

        public static void commitFail(String module, String point, String errorCode, String errorMsg) {
            record("alarm", module, point, NONE, "success", "false", "errorCode", errorCode, "errorMsg", errorMsg);
        }

        public static void commitFail(String module, String point, String arg, String errorCode, String errorMsg) {
            record("alarm", module, point, NONE, "success", "false", "arg", arg, "errorCode", errorCode, "errorMsg", errorMsg);
        }
    }

    public static class Stat {
        /** Dimensions are stored as "d.<name>", measures as "m.<name>". */
        public static void commit(String module, String point, DimensionValueSet dimensions, MeasureValueSet measures) {
            Object[] reg = REGISTERED.get(module + "/" + point);
            Map<String, String> dims = new HashMap<String, String>();
            if (reg != null && reg[1] != null) dims.putAll(((DimensionSet) reg[1]).dimensions);
            if (dimensions != null) dims.putAll(dimensions.values);
            Map<String, String> r = new HashMap<String, String>();
            for (Map.Entry<String, String> e : dims.entrySet()) if (e.getValue() != null) r.put("d." + e.getKey(), e.getValue());
            if (measures != null) for (Map.Entry<String, Double> e : measures.values.entrySet()) {
                Measure m = null;
                if (reg != null) for (Measure each : ((MeasureSet) reg[0]).measures) if (each.name.equals(e.getKey())) m = each;
                if (m == null || (e.getValue() >= m.min && e.getValue() <= m.max)) r.put("m." + e.getKey(), String.valueOf(e.getValue()));
            }
            record("stat", module, point, r);
        }
    }
}
