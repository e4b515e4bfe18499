package io.adn.sdk.internal.domain.model.ad

/**
 * Configuration of a fullscreen ad's video scene.
 *
 * @property closeConfig The close button configuration.
 * @property privacyConfig The privacy button configuration.
 * @property storeConfig The store configuration.
 * @property ctaConfig The CTA button configuration.
 * @property redirectionStrategy The redirection strategy.
 * @property muteConfig The mute button configuration.
 * @property autoCloseEnabled Whether the ad closes by itself.
 * @property progressConfig The progress bar configuration.
 */
internal data class FullscreenAdVideoSceneConfig(
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    override val ctaConfig: AdCtaConfig,
    override val redirectionStrategy: RedirectionStrategy,
    val muteConfig: AdMuteConfig,
    val autoCloseEnabled: Boolean,
    val progressConfig: AdProgressConfig,
) : FullscreenAdSceneConfig
