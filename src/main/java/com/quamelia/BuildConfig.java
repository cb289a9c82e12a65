package com.quamelia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamelia.hpsa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hpsa";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.2";
  // Fields from product flavor: hpsa
  public static final String CLIENT = "hpsa";
  public static final String DEFAULT_CHANNEL_ID = "Primary channel";
  public static final String SENDER_ID = "YOUR_SENDER_ID";
}
