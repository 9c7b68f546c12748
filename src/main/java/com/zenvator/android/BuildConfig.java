package com.zenvator.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvator.android";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_APP_KEY";
  public static final String UTSVersion = "44393830353535";
  public static final int VERSION_CODE = 137;
  public static final String VERSION_NAME = "1.3.7";
}
