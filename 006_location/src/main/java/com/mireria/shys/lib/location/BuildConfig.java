package com.mireria.shys.lib.location;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mireria.shys.lib.location";
  public static final String BUILD_TYPE = "release";
}
