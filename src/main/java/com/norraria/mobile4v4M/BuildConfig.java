package com.norraria.mobile4v4M;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norraria.mobile4v4M";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.0.5M";
  public static final int VERSION_CODE = 39;
}
