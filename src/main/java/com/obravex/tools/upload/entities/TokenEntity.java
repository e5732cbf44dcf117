package com.obravex.tools.upload.entities;

import java.io.Serializable;

/**
 * The upload token the token service hands out, with the server's times of creation and expiry
 * in milliseconds.
 */
public class TokenEntity implements Serializable {

    private String token;

    private long createTime;

    private long expireTime;

    public String getToken() {
        return token;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
