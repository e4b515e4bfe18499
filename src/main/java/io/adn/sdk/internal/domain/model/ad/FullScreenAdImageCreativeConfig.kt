/*
 * Holds a full-screen image creative's settings and adds nothing beyond the four
 * FullscreenAdCreativeConfig properties it overrides.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullScreenAdImageCreativeConfig(
    override val backgroundColor: Int,
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig
) : FullscreenAdCreativeConfig
