/*
 * Builds the SDK's shared state from a context. It parses the remote configuration and installs it
 * into ConfigRegistry, or keeps the registry's existing value, and logs which of the two was used.
 * Only after that does it construct each service and store them together as one SdkModule in
 * SdkModuleHolder. getSdkModule returns whatever initSdk last stored there.
 */
package io.adn.sdk.internal

import android.content.Context

internal fun initSdk(context: Context) {
    // The application context is passed on, so the stored providers hold an application-scoped
    // context rather than the caller's, which may be an Activity.
    val appContext = context.applicationContext
    
    val configProvider = ConfigProvider(appContext)
    
    // Parse the remote configuration
    val config = ConfigParser(
        remoteConfig = configProvider.remoteConfig.value,
        json = configProvider.json,
    ).parse()
    
    // Apply the remote config if available
    if (config != null) {
        // A parsed config replaces the registry's value. When parsing yields null, the registry
        // keeps what it already held, and the else branch logs that value as Default.
        ConfigRegistry.config = config
        logConfigApplied("Remote", config)
    } else {
        // Fall back to the default configuration
        logConfigApplied("Default", ConfigRegistry.config)
    }
    
    // Instantiate the SDK's services
    val eventTracker = EventTracker()
    val sessionManager = SessionManager()
    val storageManager = StorageManager()
    val cryptoManager = CryptoManager()
    val networkManager = NetworkManager()
    val permissionManager = PermissionManager()
    val lifecycleManager = LifecycleManager()
    val clockProvider = ClockProvider()
    val viewportProvider = ViewportProvider()
    val threadProvider = ThreadProvider()
    
    // Store the SDK module container
    SdkModuleHolder.sdkModule = SdkModule(
        configProvider = configProvider,
        eventTracker = eventTracker,
        sessionManager = sessionManager,
        cryptoManager = cryptoManager,
        storageManager = storageManager,
        networkManager = networkManager,
        permissionManager = permissionManager,
        lifecycleManager = lifecycleManager,
        clockProvider = clockProvider,
        viewportProvider = viewportProvider,
        threadProvider = threadProvider,
    )
}

/**
 * Writes the five config flags as one log line prefixed by the source, e.g. "Remote init config
 * applied: diagnosticEnabled=true, ...".
 */
private fun logConfigApplied(source: String, config: SdkConfig) {
    logEvent(
        "$source init config applied: " +
            "diagnosticEnabled=${config.diagnosticEnabled}, " +
            "tokenEncryptionEnabled=${config.tokenEncryptionEnabled}, " +
            "bootTimeEnabled=${config.bootTimeEnabled}, " +
            "sessionInactivityDuration=${config.sessionInactivityDuration}, " +
            "extraInitDebug=${config.extraInitDebug}"
    )
}

/**
 * Returns the container stored by the most recent initSdk call.
 */
internal fun getSdkModule(): SdkModule {
    return SdkModuleHolder.sdkModule
}
