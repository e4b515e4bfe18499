/*
 * Declares the analytics calls a fullscreen ad makes over its life: load success or failure, show,
 * click, transition, close and show failure. Each takes the placement and optional ad data.
 * Load-phase calls take a load start time and show-phase calls a show start time, either of which
 * may be null.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.ClickAssetType

interface SdkAnalytics {
    fun trackFullscreenAdLoadError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        loadStartTime: Long?,
    )
    fun trackFullscreenAdLoaded(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        loadStartTime: Long?,
    )

    fun trackFullscreenAdShown(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
    )

    /**
     * The click also records which asset was tapped, timed from when the show began.
     */
    fun trackFullscreenAdClick(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        clickAssetType: ClickAssetType,
        showStartTime: Long?,
    )

    fun trackFullscreenAdShowError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        showStartTime: Long?,
    )

    fun trackFullscreenAdTransition(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?,
    )

    fun trackFullscreenAdClose(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?,
    )
}
