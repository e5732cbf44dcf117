/*
 * Holds the result of a file upload: URL, id, file name, and a status stored twice, as code/msg
 * and as errorCode/errorMessage. Each setter of a mirrored pair writes both fields. For example,
 * setCode(5) makes getCode() and getErrorCode() both return 5, and a later setErrorCode(7) makes
 * both return 7, so the last setter called wins.
 */
package com.obravex.tools.upload.entities;

import java.io.Serializable;

public class LoadFileResEntity implements Serializable {

    private String url;

    private String id;

    /**
     * code and errorCode stay equal only because both setters write both fields. A setter that
     * wrote just one field would let them drift apart.
     */
    private int code;

    private String msg;

    private int errorCode;

    private String errorMessage;

    private String fileName;

    /**
     * Prints all seven fields, showing a null string as "null".
     */
    @Override
    public String toString() {
        return "LoadFileResEntity{" +
                "url='" + url + '\'' +
                ", id='" + id + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
        this.errorCode = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        this.errorMessage = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.code = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        this.msg = errorMessage;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
