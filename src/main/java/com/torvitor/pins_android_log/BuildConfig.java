package com.torvitor.pins_android_log;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torvitor.pins_android_log";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_LOG_UPDATE_TIME = "2025.10.14";
  public static final String LIBRARY_VERSION = "1.0.20-SNAPSHOT";
}
