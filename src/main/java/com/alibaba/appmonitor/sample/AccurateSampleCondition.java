/*
 * Decides whether a string value matches a named sampling rule made of a value set and a mode. The
 * constructor maps type 0 to NOT_IN and any other int to IN. hitCondition then tests set
 * membership and inverts it for NOT_IN.
 */
package com.alibaba.appmonitor.sample;

import android.text.TextUtils;

import java.util.Set;

public class AccurateSampleCondition {
    private enum AccurateType {
        IN, NOT_IN;

        /**
         * For example, 0 gives NOT_IN, while 1, 2 and -1 all give IN.
         */
        public static AccurateType getAccurateType(int type) {
            if (0 == type) {
                return NOT_IN;
            } else {
                return IN;
            }
        }
    }

    private String name;
    private Set<String> values;
    private AccurateType type;

    public AccurateSampleCondition(String name, Set<String> values, int type) {
        this.name = name;
        this.values = values;
        this.type = AccurateType.getAccurateType(type);
    }

    /**
     * 命中检查：type=IN时value在values中则命中，type=NOT_IN时value不在values中则命中
     *
     * @param value
     * @return
     */
    public boolean hitCondition(String value) {
        // A null or empty value never hits, even in NOT_IN mode where it is absent from the set.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean contain = values.contains(value);
        if (type == AccurateType.IN) {
            return contain;
        } else {
            return !contain;
        }
    }

    public String getName() {
        return name;
    }
}
