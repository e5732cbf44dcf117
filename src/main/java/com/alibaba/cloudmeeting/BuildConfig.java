package com.alibaba.cloudmeeting;

public final class BuildConfig {
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.5_13086072";
  public static final String FLAVOR = "internal";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.alibaba.cloudmeeting";
  public static final String env = "online";
  public static final String preDomain = "meeting-auth.example";
  public static final String domain = "meeting-auth.example";
  public static final String chaneldId = "700169";
  public static final String buildId = "13086072";
  public static final boolean isOverSea = false;
  public static final String MODULE = "MainApp";
  public static final String webkitType = "webkit";
  public static final String trustAllServer = "false";
}
