package com.branoro.map;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

  public static final class permission {
    /**
     * Custom permission name, prefixed with the application id to keep it unique.
     */
    public static final String JPUSH_MESSAGE = "com.branoro.map.permission.JPUSH_MESSAGE";
  }
}
