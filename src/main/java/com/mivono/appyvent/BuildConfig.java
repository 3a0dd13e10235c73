package com.mivono.appyvent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.eventloops.nice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lbl_nice";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "2.3.10";
}
