package com.lorbeno.uluc.enterprise;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.holdingfuture.flutterapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 232;
  public static final String VERSION_NAME = "1.0.748.-date-2019.12.11.13.36";
}
