/*
 * Holds the result of an image upload: data URL, file URL, success flag, image id, file name, and
 * a mirrored status. code/errorCode and msg/errorMessage are each kept as two fields that their
 * setters write together, so either getter of a pair returns the last value set through either
 * setter.
 */
package com.obravex.tools.upload.entities;

import java.io.Serializable;

public class LoadImgResEntity implements Serializable {

    private String dataURL;
    private String fileURL;
    /**
     * No setter links uploadedSuccess to code or errorCode, so the flag and the status code are
     * set independently.
     */
    private boolean uploadedSuccess;
    private String uploadedImageID;
    private String uploadedFileName;

    /**
     * For example, setMsg("a") followed by setErrorMessage("b") leaves both msg and errorMessage
     * as "b". Likewise, setErrorCode(3) sets code to 3 as well.
     */
    private int code;
    private String msg;

    private int errorCode;
    private String errorMessage;


    /**
     * Builds one line of name:value pairs separated by semicolons. uploadedFileName is not among
     * them.
     */
    @Override
    public String toString() {
        return "dataURL:" + dataURL + ";fileURL:" + fileURL + ";uploadedSuccess:" + uploadedSuccess + ";uploadedImageID:" + uploadedImageID +
                ";code:" + code + ";msg:" + msg + ";errorCode:" + errorCode + ";errorMessage:" + errorMessage;
    }


    public String getDataURL() {
        return dataURL;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }


    public boolean isUploadedSuccess() {
        return uploadedSuccess;
    }

    public void setUploadedSuccess(boolean uploadedSuccess) {
        this.uploadedSuccess = uploadedSuccess;
    }

    public String getUploadedImageID() {
        return uploadedImageID;
    }

    public void setUploadedImageID(String uploadedImageID) {
        this.uploadedImageID = uploadedImageID;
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

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        this.msg = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.code = errorCode;
    }

    public String getUploadedFileName() {
        return uploadedFileName;
    }

    public void setUploadedFileName(String uploadedFileName) {
        this.uploadedFileName = uploadedFileName;
    }
}
