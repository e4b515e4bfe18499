package io.adn.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String SDK_VERSION = "4.29.0-cycle9";

  // --- MAIN CONFIGURATION ---
  public static final String INIT_CONFIG_ENDPOINT_URL =
      "https://sdk-remote-config.sdkvendor.example/v1/init";
  public static final String REQUEST_AD_BASE_URL = "https://bidder.sdkvendor.example/rtb/adn/bid";
  public static final String TRACKER_BASE_URL = "https://collector.sdkvendor.example/sdk";

  public static final String COMPILE_SDK_VERSION = "35";

  public static final String MAX_ADAPTER_VERSION = "4.29.0-cycle9.1";
  public static final String IRONSOURCE_ADAPTER_VERSION = "5.0.0";

  public static final String EXTRA_FEATURE_VERSION = MAX_ADAPTER_VERSION;

  public static final String LIBRARY_PACKAGE_NAME = "io.adn.sdk";

  public static final boolean FORCE_LOGS = false;
}
