package com.galrelio.canasta;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gazeus.canasta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gazeusPlaystore";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.1.12";
}
