/*
 * Converts a resolved VAST entity and its bid response into a FullScreenAdEntity. Linear creatives
 * become video, companions become image or HTML, and each gets a type-specific config taken from
 * the bid's AdConfig. The end card config, promoted app and VAST impression trackers are passed
 * straight through.
 */
package io.adn.sdk.internal.data.source.mapper

import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.data.source.api.local.externalData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullScreenAdHtmlCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullScreenAdImageCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullScreenAdVideoCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdLink
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.utils.LayoutConfigDefaults

/**
 * Creatives keep their VAST order, and each one's index is its position in vast.creatives. All
 * creatives share one AdConfig from the bid response.
 */
internal fun mapToFullscreenAd(
    vast: VastAdEntity,
    bidResponse: BidResponse
): FullScreenAdEntity {
    val adConfig: AdConfig = bidResponse.adConfig

    // The when has no else branch, so any new VastCreative type needs its own mapping here before
    // this compiles.
    val creatives = vast.creatives
        .mapIndexed { index, ad ->
            when (ad) {
                is VastCreative.Linear -> mapLinearCreative(
                    index,
                    ad,
                    adConfig
                )

                is VastCreative.Companion -> mapCompanionCreative(index, ad, adConfig)
            }
        }

    return FullScreenAdEntity(
        creatives = creatives,
        endCardConfig = adConfig.endCardConfig,
        promotedApp = bidResponse.promotedApp,
        impressionTrackers = vast.impressionTracking
    )
}

private fun mapLinearCreative(
    index: Int,
    ad: VastCreative.Linear,
    adConfig: AdConfig
): FullscreenAdCreative.Video {
    // The muted flag is read from externalData() at mapping time, so its value at that moment is
    // fixed into the creative. The click link pairs the click-through URL with the linear's click
    // trackers.
    return FullscreenAdCreative.Video(
        index,
        null,
        ad.mediaFileUrl,
        externalData().isAdsMuted,
        FullscreenAdLink(ad.clickThroughUrl, ad.tracking.click),
        mapAdVideoConfig(adConfig),
        tracking = mapToAdVideoTracking(ad.tracking)
    )
}

private fun mapCompanionCreative(
    index: Int,
    ad: VastCreative.Companion,
    adConfig: AdConfig
): FullscreenAdCreative {
    val creative = ad.resource
    // The companion's click trackers go with its click-through URL, for both image and HTML
    // creatives.
    val adLink = FullscreenAdLink(ad.clickThroughUrl, ad.clickTracking)
    return when {
        // Only static resources flagged as images become Image creatives. Every other resource,
        // including non-image static ones, is rendered as HTML from its content.
        creative is VastResource.Static && creative.isImageResource -> FullscreenAdCreative.Image(
            index,
            null,
            creative.content(),
            adLink,
            mapImageConfig(adConfig)
        )

        else -> FullscreenAdCreative.Html(
            index,
            null,
            creative.content(),
            adLink,
            mapHtmlConfig(adConfig)
        )
    }
}

/**
 * Image and HTML creatives use closeConfig, while video uses skipConfig. Their store-overlay delay
 * is fixed at -1, ignoring the server's skvd.
 */
private fun mapImageConfig(adConfig: AdConfig): FullscreenAdCreativeConfig {
    return FullScreenAdImageCreativeConfig(
        adConfig.backgroundColor,
        adConfig.closeConfig,
        adConfig.privacyConfig,
        AdStoreConfig(LayoutConfigDefaults.STORE_OVERLAY_DELAY)
    )
}

/**
 * Video is the only creative type that receives mute, progress bar, CTA, auto-close and the
 * server's store-overlay delay.
 */
private fun mapAdVideoConfig(adConfig: AdConfig): FullScreenAdVideoCreativeConfig {
    return FullScreenAdVideoCreativeConfig(
        adConfig.backgroundColor,
        adConfig.skipConfig,
        adConfig.privacyConfig,
        adConfig.storeOverlayConfig,
        adConfig.muteConfig,
        adConfig.autoCloseEnabled,
        adConfig.progressbarConfig,
        adConfig.ctaConfig
    )
}

/**
 * Only HTML creatives carry the web redirection strategy.
 */
private fun mapHtmlConfig(adConfig: AdConfig): FullScreenAdHtmlCreativeConfig {
    return FullScreenAdHtmlCreativeConfig(
        adConfig.backgroundColor,
        adConfig.closeConfig,
        adConfig.privacyConfig,
        AdStoreConfig(LayoutConfigDefaults.STORE_OVERLAY_DELAY),
        adConfig.webRedirectionStrategy
    )
}
