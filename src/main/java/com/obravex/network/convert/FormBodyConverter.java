/*
 * Turns any object into a form-urlencoded request body by mapping it to a fastjson JSONObject and
 * adding one form field per key.
 */
package com.obravex.network.convert;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Converter;

class FormBodyConverter<T> implements Converter<T,RequestBody> {

    @Override
    public RequestBody convert(T value) throws IOException {
        return toFormBody(value);
    }

    public RequestBody toFormBody(T value) throws IOException {
        // The value must convert to a JSON object, as a bean or map does; this cast fails for an
        // array or scalar.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(value);
        FormBody.Builder builder = new FormBody.Builder();
        for (String key:jsonObject.keySet()) {
            String v = jsonObject.getString(key);
            // Null and empty values are sent as the literal text NULL, so every key still appears
            // in the form.
            if(TextUtils.isEmpty(v))
                v="NULL";
            builder.add(key,v);
        }
        return builder.build();
    }
}
