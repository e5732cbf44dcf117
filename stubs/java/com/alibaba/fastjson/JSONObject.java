// Stand-in for fastjson (com.alibaba.fastjson.JSONObject), over Gson.
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A Map<String, Object> with typed getters; it inherits JSON's statics (JSONObject.parseObject ...). */
public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> map;

    public JSONObject() {
        // Keys keep insertion order here, while fastjson's no-argument JSONObject is backed by a
        // HashMap with no set order.
        this(new LinkedHashMap<>());
    }

    /** Wraps the map itself, so writes through this object reach it. */
    public JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    public String getString(String key) { return castToString(map.get(key)); }

    public int getIntValue(String key) {
        Number n = castToNumber(map.get(key));
        return n == null ? 0 : n.intValue();
    }

    public long getLongValue(String key) {
        Number n = castToNumber(map.get(key));
        return n == null ? 0L : n.longValue();
    }

    public boolean getBooleanValue(String key) {
        Boolean b = castToBoolean(map.get(key));
        return b != null && b;
    }

    /** A stored Map is wrapped, a stored JSON string parsed, a bean converted. */
    public JSONObject getJSONObject(String key) { return castToJSONObject(map.get(key)); }

    public JSONArray getJSONArray(String key) { return castToJSONArray(map.get(key)); }

    @Override public int size() { return map.size(); }
    @Override public boolean isEmpty() { return map.isEmpty(); }
    @Override public boolean containsKey(Object key) { return map.containsKey(key); }
    @Override public boolean containsValue(Object value) { return map.containsValue(value); }
    @Override public Object get(Object key) { return map.get(key); }
    @Override public Object put(String key, Object value) { return map.put(key, value); }
    @Override public Object remove(Object key) { return map.remove(key); }
    @Override public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    @Override public void clear() { map.clear(); }
    @Override public Set<String> keySet() { return map.keySet(); }
    @Override public Collection<Object> values() { return map.values(); }
    @Override public Set<Entry<String, Object>> entrySet() { return map.entrySet(); }
    @Override public boolean equals(Object o) { return this == o || map.equals(o instanceof JSONObject ? ((JSONObject) o).map : o); }
    @Override public int hashCode() { return map.hashCode(); }
}
