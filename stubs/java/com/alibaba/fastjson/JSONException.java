// Stand-in for fastjson (com.alibaba.fastjson.JSONException), over Gson: unchecked, thrown on bad JSON.
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
