package com.lanmevex.melstickers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmevex.melstickers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1010002;
  public static final String VERSION_NAME = "1.10.2";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.lanmevex.melstickers.stickercontentprovider";
}
