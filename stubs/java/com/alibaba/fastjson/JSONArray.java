// Stand-in for fastjson (com.alibaba.fastjson.JSONArray), over Gson.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.Collection;

/** A List<Object> with typed getters; toString() gives its JSON text. */
public class JSONArray extends ArrayList<Object> {

    public JSONArray() {
    }

    /** Copies the items; a null list gives an empty array. */
    public JSONArray(Collection<?> list) {
        if (list != null) addAll(list);
    }

    public String getString(int index) { return JSON.castToString(get(index)); }

    public JSONObject getJSONObject(int index) { return JSON.castToJSONObject(get(index)); }

    public String toJSONString() { return JSON.toJSONString(this); }

    @Override
    public String toString() { return toJSONString(); }
}
