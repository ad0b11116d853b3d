package com.selvalin.overseah5shellsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.indie.zjxj.tw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zjxj_fanti_google_tw";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.0.5";
}
