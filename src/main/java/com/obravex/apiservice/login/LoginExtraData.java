package com.obravex.apiservice.login;

/**
 * A read-only lookup of string values by key. LoginService.getExtra is annotated never to return
 * it as null.
 */
public interface LoginExtraData {
    /**
     *  可根据 key 取出对应的 value
     * @param key 将客户端的业务参数传递到底层登录
     *          比如版本号、端类型
     *
     */
    String getData(String key);
}
