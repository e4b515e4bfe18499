package io.adn.sdk.internal.domain.model.ad

/**
 * Interface for the fullscreen ad creative configuration.
 */
internal interface FullscreenAdCreativeConfig {
    /**
     * Background color of the creative.
     */
    val backgroundColor: Int

    /**
     * Configuration for how the creative is closed.
     */
    val closeConfig: AdCloseConfig

    /**
     * Configuration for the privacy of the creative.
     */
    val privacyConfig: AdPrivacyConfig

    /**
     * Configuration for the store of the creative.
     */
    val storeConfig: AdStoreConfig
}
