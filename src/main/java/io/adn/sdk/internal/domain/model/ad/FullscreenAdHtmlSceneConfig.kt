/*
 * Holds settings for an HTML fullscreen ad scene: it fills in the close, privacy, store, CTA and
 * redirection fields of FullscreenAdSceneConfig and adds a loading strategy and a loading-card
 * flag.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullscreenAdHtmlSceneConfig(
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    override val ctaConfig: AdCtaConfig,
    override val redirectionStrategy: RedirectionStrategy,
    val loadingStrategy: LoadingStrategy,
    val loadingCardEnabled: Boolean,
) : FullscreenAdSceneConfig
