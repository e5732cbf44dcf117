/*
 * Null-tolerant helpers for reading a string from, or getting a child object of, a fastjson
 * object.
 */
package com.obravex.mediasdk.util;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
  /**
   * A null object or an absent key yields the default.
   */
  public static String getString(JSONObject json, String name, String defaultValue) throws JSONException {
    if (json == null) {
      return defaultValue;
    }
    return json.containsKey(name) ? json.getString(name) : defaultValue;
  }


  public static JSONObject getJSONObject(@NonNull JSONObject json, String name) {
    JSONObject child = json.getJSONObject(name);
    if (child == null) {
      // The new empty child is stored in the parent, so anything later put into the returned
      // object shows up in json.
      child = new JSONObject();
      json.put(name, child);
    }
    return child;
  }
}
