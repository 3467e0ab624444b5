package com.branoro.map;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.branoro.map";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "midea_map_release";
  public static final int VERSION_CODE = 1241;
  public static final String VERSION_NAME = "1.2.41";
}
