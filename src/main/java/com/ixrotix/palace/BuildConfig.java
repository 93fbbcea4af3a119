package com.ixrotix.palace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cookie.palace.en";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "en";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.0.13";
}
