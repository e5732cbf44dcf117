/*
 * Declares one available update: its status as one of the four UPDATE_ codes, download URL,
 * version strings, file size as an int, and a tip text.
 */
package com.obravex.apiservice.update;

/**
 * @hide
 */
public interface UpdateModule {

    public final static int UPDATE_FORCE = 1;
    public final static int UPDATE_REMINDER = 2;
    public final static int UPDATE_HINT = 3;
    public final static int UPDATE_NONE = 4;

    public int getUpdateStatus();

    public String getUrl();

    public String getVersionName();

    public int getFileSize();

    public String getVersion();

    public String getShortVersion();

    public String getUpdateTip();

}
