/*
 * Serializable record of one app's details, which fastjson fills from its public fields.
 */
package com.obravex.apiservice.appcenter;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AppDetailItem implements Serializable {

    @SuppressWarnings("UnusedDeclaration")
    public int id;
    public String name;
    public String code;
    public String scheme;
    public String iconUrl;
    public int orderNum;
    /**
     * Read from the JSON key appType rather than a key named after the field.
     */
    @JSONField(name = "appType")
    public String category;
    public String downloadUrl;
    public String requestUrl;
    @SuppressWarnings("UnusedDeclaration")
    public String intro;
    public String version;
    public String backIconUrl;
    public String type;
    @SuppressWarnings("unused")
    public String ext;
    public String pkg;
    public String icon;
}
