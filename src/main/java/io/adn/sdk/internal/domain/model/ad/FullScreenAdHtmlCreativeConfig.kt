/*
 * Holds the settings for a full-screen HTML creative: the four shared FullscreenAdCreativeConfig
 * properties plus a WebRedirectionStrategy.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullScreenAdHtmlCreativeConfig(
    override val backgroundColor: Int,
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    val redirectionStrategy: WebRedirectionStrategy
) : FullscreenAdCreativeConfig
