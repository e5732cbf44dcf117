package com.alibaba.footstone.framework;

/**
 * Makes a service on its first request and releases it when it is given back.
 */
public interface ServiceFactory {

    <T> T getService(Class<T> clazz);

    <T> void ungetService(Class<T> clazz);
}
