package com.obravex.tools.upload.entities;

import java.io.Serializable;

/**
 * The envelope of the token and upload services' answers: code 0 on success, else the error's
 * code and msg; data is the payload's JSON text.
 */
public class Domain implements Serializable {

    private int code;

    private String msg;

    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
