/*
 * Data classes for a parsed bid: its markup, the promoted app, bid extras, and a layout config for
 * each fullscreen control, each control with its own position, size and colour.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/** How a fullscreen ad is laid out, from the bid's layout codes. */
internal data class AdConfig(
    val backgroundColor: Int,
    val autoCloseEnabled: Boolean,
    val skipConfig: AdCloseConfig,
    val closeConfig: AdCloseConfig,
    val muteConfig: AdMuteConfig,
    val privacyConfig: AdPrivacyConfig,
    val ctaConfig: AdCtaConfig,
    val progressbarConfig: AdProgressConfig,
    val storeOverlayConfig: AdStoreConfig,
    val webRedirectionStrategy: WebRedirectionStrategy,
    val endCardConfig: AdEndCardConfig,
)

/**
 * Shared by the skip and close controls. closeButton turns delayInSeconds into milliseconds for
 * its countdown, so 5 gives 5000 ms. alpha defaults to 1, fully opaque.
 */
internal data class AdCloseConfig(
    val type: CloseButtonType,
    val delayInSeconds: Int,
    val clickableAreaRatio: Float,
    val position: LayoutPosition,
    val relativeSize: Int,
    val tintColor: Int,
    val alpha: Float = 1f,
)

/**
 * clickStrategy chooses between a tap only on the call-to-action and a tap anywhere (All).
 */
internal data class AdCtaConfig(
    val enabled: Boolean,
    val clickStrategy: ClickStrategy,
    val position: LayoutPosition,
    val relativeSize: Int,
    val backgroundColor: Int,
    val tintColor: Int,
)

/**
 * MuteButton reads relativeSize as dp, so 40 gives a 40.dp button, and aligns the button by
 * position.
 */
internal data class AdMuteConfig(val enabled: Boolean, val position: LayoutPosition, val relativeSize: Int, val tintColor: Int)

internal data class AdPrivacyConfig(val enabled: Boolean, val position: LayoutPosition, val relativeSize: Int, val tintColor: Int)

/**
 * VideoProgressBar aligns the bar by position and colours it with color.
 */
internal data class AdProgressConfig(val enabled: Boolean, val position: LayoutPosition, val color: Int)

internal data class AdStoreConfig(val delayInSeconds: Int)

/**
 * Each field may be null, and the whole app is optional in BidResponse.
 */
internal data class AdPromotedApp(val icon: String?, val name: String?, val description: String?)

internal enum class ClickStrategy { CtaOnly, All }

internal data class BidExtra(val bidId: String?, val bidToken: String?, val bpeExtra: String?)

/**
 * promotedApp and screenOrientation may be null; extras is always present, although its own fields
 * may be null.
 */
internal data class BidResponse(
    val adm: String,
    val adConfig: AdConfig,
    val promotedApp: AdPromotedApp?,
    val screenOrientation: Int?,
    val extras: BidExtra,
)
