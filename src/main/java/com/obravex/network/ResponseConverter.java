package com.obravex.network;

public interface ResponseConverter<T> {
    NetworkResponse convert(T response);

    // use this method for deserialization
    Class<? extends T> getResponseType();
}
