/*
 * Holds settings for an image fullscreen ad scene: only the five FullscreenAdSceneConfig fields it
 * overrides, with none of the HTML scene's loading settings.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullscreenAdImageSceneConfig(
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    override val ctaConfig: AdCtaConfig,
    override val redirectionStrategy: RedirectionStrategy,
) : FullscreenAdSceneConfig
