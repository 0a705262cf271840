/*
 * Compile-time build constants: debugging off, release build type, package name, channel key name,
 * and the version code and name.
 */
package com.ellania;

public final class AppConfig {

  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ellania";
  public static final String BUILD_TYPE = "release";
  public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL_VALUE";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.2.1";
}
