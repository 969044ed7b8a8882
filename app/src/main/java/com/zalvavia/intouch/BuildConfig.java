package com.zalvavia.intouch;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalvavia.intouch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Live";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean DEV_MODE = false;
  public static final String SERVER_URL = "https://server.example/";
}
