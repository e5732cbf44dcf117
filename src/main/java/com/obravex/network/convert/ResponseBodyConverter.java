/*
 * Parses a whole response body into the target Type with fastjson, using the Type given at
 * construction.
 */
package com.obravex.network.convert;

import com.alibaba.fastjson.JSON;
import com.obravex.network.exception.DataFormatErrorException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class ResponseBodyConverter<T> implements Converter<ResponseBody,T> {

    private Type type;
    ResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        return parseBody(body);
    }

    public T parseBody(ResponseBody body) throws IOException {
        // Every exception, including a failed read of the body, becomes DataFormatErrorException,
        // so callers see one IOException type for unreadable content.
        try {
            return JSON.parseObject(body.string(), type);
        } catch (Exception e) {
            throw new DataFormatErrorException();
        }
    }
}
