package com.eldarex.projectreader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mysewnet.pfaff.projectreader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pfaff";
  public static final int VERSION_CODE = 10004352;
  public static final String VERSION_NAME = "1.0.4";
}
