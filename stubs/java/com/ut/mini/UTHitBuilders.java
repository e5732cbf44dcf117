// Stand-in for the UT analytics SDK (com.ut.mini): builders for the field maps sent to UTTracker.
// Fields: "_event" (custom, control), "_page", "_name" (event or control name), "_duration", plus
// the caller's properties.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTHitBuilder {
        protected final Map<String, String> fields = new HashMap<String, String>();

        public UTHitBuilder setProperty(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) fields.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventName) {
            fields.put("_event", "custom");
            fields.put("_name", eventName);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            fields.put("_page", page);
            return this;
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            fields.put("_duration", String.valueOf(duration));
            return this;
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String page, String control) {
            fields.put("_event", "control");
            fields.put("_page", page);
            fields.put("_name", control);
        }
    }
}
