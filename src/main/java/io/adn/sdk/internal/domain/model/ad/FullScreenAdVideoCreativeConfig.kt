/*
 * Holds a full-screen video creative's settings: the four shared FullscreenAdCreativeConfig
 * properties plus mute, progress and call-to-action configs and an auto-close flag.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullScreenAdVideoCreativeConfig(
    override val backgroundColor: Int,
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    val muteConfig: AdMuteConfig,
    val autoCloseEnabled: Boolean,
    val progressConfig: AdProgressConfig,
    val ctaConfig: AdCtaConfig
) : FullscreenAdCreativeConfig
