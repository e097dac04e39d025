package com.teltetia.nuevas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.smartgps.tracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "reseller";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "2.7.5";
  // Fields from the variant
  public static final boolean ChartsEnabled = false;
}
