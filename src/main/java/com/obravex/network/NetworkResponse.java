/*
 * Result contract: a success flag, content read as a requested Type, and an HttpException.
 */
package com.obravex.network;

import com.obravex.network.exception.HttpException;

import java.lang.reflect.Type;

public interface NetworkResponse {
    boolean isSuccessful();
    Object getContent(Type type);
    HttpException getHttpException();
}
