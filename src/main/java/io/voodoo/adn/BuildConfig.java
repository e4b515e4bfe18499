package io.voodoo.adn;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "io.voodoo.adn";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.0";

  public static final boolean FORCE_LOGS = false;
  public static final String SDK_NAME = "VoodooAdn";
  public static final String TRACKER_BASE_URL = "https://tracker.sdk-collector.example/sdk";
}
