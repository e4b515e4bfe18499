/*
 * Converts a bid response DTO into the domain BidResponse, chiefly by decoding a layout config
 * whose fields are short string codes. Each code goes through a small lookup that returns null for
 * anything it does not recognise. The caller then replaces that null with a LayoutConfigDefaults
 * value, so a missing field, an unknown code or a null layout config still yields a complete
 * AdConfig. Colors are parsed as Android color strings and numbers as decimal, and both fall back
 * to null on failure. Screen orientation gets no default and may stay null.
 */
package io.adn.sdk.internal.data.source.mapper

import android.content.pm.ActivityInfo
import android.graphics.Color
import io.adn.sdk.internal.data.source.dto.BidResponseDto
import io.adn.sdk.internal.data.source.dto.LayoutConfigDto
import io.adn.sdk.internal.data.source.dto.PromotedAppDto
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdEndCardConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.ClickStrategy
import io.adn.sdk.internal.domain.model.ad.WebRedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.internal.domain.utils.LayoutConfigDefaults

/**
 * The bi, bt and bpeextra fields are passed to BidExtra by position, in that order.
 */
internal fun mapToBidResponse(dto: BidResponseDto) = BidResponse(
    adm = dto.adm,
    adConfig = dto.lc.map(),
    promotedApp = dto.promotedApp.map(),
    screenOrientation = dto.sor.screenOrientationFromProperty(),
    extras = BidExtra(dto.bi, dto.bt, dto.bpeextra)
)

// @formatter:off
// BEGIN #region PRIVATE_MAPPER

private fun PromotedAppDto?.map(): AdPromotedApp? {
    // A promoted app is kept only if it has a name or an icon; a description alone, or a null DTO,
    // gives null.
    return if (this != null && (name != null || icon != null)) {
        AdPromotedApp(
            icon = icon,
            name = name,
            description = description
        )
    } else {
        null
    }
}

/**
 * The receiver may be null: every field is read through this?, so a null DTO produces an AdConfig
 * made entirely of defaults. autoCloseEnabled is the inverse of fs, so "1" gives false, "0" gives
 * true, and anything else gives true. The skip and close configs decode their types with different
 * lookups but share the CLOSE_TYPE default. The progress bar position always comes from the
 * defaults.
 */
private fun LayoutConfigDto?.map() = AdConfig(
    backgroundColor = mapColor(this?.scbc) ?: LayoutConfigDefaults.BACKGROUND_COLOR,
    autoCloseEnabled = mapBoolean(this?.fs)?.not() ?: true,
    skipConfig = AdCloseConfig(
        type = this?.sbt.mapSkipType() ?: LayoutConfigDefaults.CLOSE_TYPE,
        delayInSeconds = this?.sbde.mapDelaySeconds() ?: LayoutConfigDefaults.CLOSE_DELAY,
        clickableAreaRatio = this?.sbcr.mapClickRatio() ?: LayoutConfigDefaults.CLOSE_CLICK_RATIO,
        position = this?.sbp.mapPosition() ?: LayoutConfigDefaults.CLOSE_POSITION,
        relativeSize = this?.sbs.mapSize() ?: LayoutConfigDefaults.BUTTON_SIZE,
        tintColor = mapColor(this?.sbc) ?: LayoutConfigDefaults.BUTTON_COLOR,
    ),
    closeConfig = AdCloseConfig(
        type = this?.cbt.mapCloseType() ?: LayoutConfigDefaults.CLOSE_TYPE,
        delayInSeconds = this?.cbde.mapDelaySeconds() ?: LayoutConfigDefaults.CLOSE_DELAY,
        clickableAreaRatio = this?.cbcr.mapClickRatio() ?: LayoutConfigDefaults.CLOSE_CLICK_RATIO,
        position = this?.cbp.mapPosition() ?: LayoutConfigDefaults.CLOSE_POSITION,
        relativeSize = this?.cbs.mapSize() ?: LayoutConfigDefaults.BUTTON_SIZE,
        tintColor = mapColor(this?.cbc) ?: LayoutConfigDefaults.BUTTON_COLOR
    ),
    muteConfig = AdMuteConfig(
        enabled = true, // cannot be disabled
        position = this?.mbp.mapPosition() ?: LayoutConfigDefaults.MUTE_POSITION,
        relativeSize = this?.mbs.mapSize() ?: LayoutConfigDefaults.BUTTON_SIZE,
        tintColor = mapColor(this?.mbc) ?: LayoutConfigDefaults.BUTTON_COLOR
    ),
    privacyConfig = AdPrivacyConfig(
        enabled = true, // cannot be disabled
        position = this?.ibp.mapPosition() ?: LayoutConfigDefaults.PRIVACY_POSITION,
        relativeSize = this?.ibs.mapSize() ?: LayoutConfigDefaults.BUTTON_SIZE,
        tintColor = mapColor(this?.ibc) ?: LayoutConfigDefaults.BUTTON_COLOR
    ),
    ctaConfig = AdCtaConfig(
        enabled = mapBoolean(this?.lmbe) ?: false,
        clickStrategy = this?.lmbcs.mapClickStrategy() ?: LayoutConfigDefaults.CTA_CLICK_STRATEGY,
        position = this?.lmbp.mapPosition() ?: LayoutConfigDefaults.CTA_POSITION,
        relativeSize = this?.lmbs.mapSize() ?: LayoutConfigDefaults.CTA_TEXT_SIZE,
        backgroundColor = mapColor(this?.lmbc) ?: LayoutConfigDefaults.CTA_BUTTON_COLOR,
        tintColor = mapColor(this?.lmbtc) ?: LayoutConfigDefaults.CTA_TEXT_COLOR
    ),
    progressbarConfig = AdProgressConfig(
        enabled = mapBoolean(this?.pbe) ?: false,
        position = LayoutConfigDefaults.PROGRESS_BAR_POSITION,
        color = mapColor(this?.pbc) ?: LayoutConfigDefaults.PROGRESS_BAR_COLOR
    ),
    storeOverlayConfig = AdStoreConfig(
        delayInSeconds = mapInt(this?.skvd) ?: LayoutConfigDefaults.STORE_OVERLAY_DELAY
    ),
    webRedirectionStrategy = this?.prs.mapWebRedirectionStrategy() ?: LayoutConfigDefaults.WEB_REDIRECTION_STRATEGY,
    endCardConfig = AdEndCardConfig(
        enabled = mapBoolean(this?.ece) ?: false,
        clickStrategy = this?.eccs.mapClickStrategy() ?: LayoutConfigDefaults.END_CARD_CLICK_STRATEGY
    )

)

/**
 * Codes "0" to "2" select one of three button styles; null or any other string gives null.
 */
private fun String?.mapSkipType() = when (this) {
    "0" -> CloseButtonType.ProgressbarWithClose
    "1" -> CloseButtonType.CountdownWithClose
    "2" -> CloseButtonType.SimpleCross
    else -> null
}

/**
 * The code is an index, not a number of seconds, and the results are not in ascending order: "3"
 * gives 25 seconds, while "5" gives 1 second.
 */
private fun String?.mapDelaySeconds() = when (this) {
    "0" -> 5
    "1" -> 10
    "2" -> 15
    "3" -> 25
    "4" -> 30
    "5" -> 1
    "6" -> 4
    "7" -> 6
    "8" -> 7
    "9" -> 8
    "10" -> 12
    "11" -> 17
    "12" -> 20
    else -> null
}

/**
 * Only SimpleCross can come out of this lookup; any other string falls back to the CLOSE_TYPE
 * default.
 */
private fun String?.mapCloseType() = when (this) {
    "0" -> CloseButtonType.SimpleCross
    "1" -> CloseButtonType.SimpleCross
    else -> null
}

/**
 * Ratios range from 0f (code "8") to 1f (code "2"). Some codes share a value, e.g. "0" and "3"
 * both give 0.5f.
 */
private fun String?.mapClickRatio() = when (this) {
    "0" -> 0.5f
    "1" -> 0.75f
    "2" -> 1f
    "3" -> 0.5f
    "4" -> 0.75f
    "5" -> 0.25f
    "6" -> 0.4f
    "7" -> 0.85f
    "8" -> 0f
    "9" -> 0.1f
    else -> null
}

/**
 * Corner codes map in the order top-left, top-right, bottom-left, bottom-right.
 */
private fun String?.mapPosition() = when (this) {
    "0" -> LayoutPosition.TopLeft
    "1" -> LayoutPosition.TopRight
    "2" -> LayoutPosition.BottomLeft
    "3" -> LayoutPosition.BottomRight
    else -> null
}

/**
 * The results are plain numbers (22, 24 or 27) that AdConfig stores as relative sizes.
 */
private fun String?.mapSize() = when (this) {
    "0" -> 22
    "1" -> 24
    "2" -> 27
    else -> null
}

private fun String?.mapWebRedirectionStrategy() = when (this) {
    "0" -> WebRedirectionStrategy.KeepAll
    "1" -> WebRedirectionStrategy.OnlyClick
    "2" -> WebRedirectionStrategy.DisableAll
    else -> null
}

private fun String?.mapClickStrategy() = when (this) {
    "0" -> ClickStrategy.CtaOnly
    "1" -> ClickStrategy.All
    else -> null
}

/**
 * The results are ActivityInfo orientation constants; null reaches BidResponse unchanged.
 */
private fun String?.screenOrientationFromProperty() = when (this) {
    "0" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    "1" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    else -> null
}

private fun mapBoolean(intValue: String?): Boolean? {
    // Only the exact strings "0" and "1" count, so "true" or " 1" give null and the caller's
    // default.
    return when (intValue) {
        "0" -> false
        "1" -> true
        else -> null
    }
}

private fun mapColor(hexColor: String?): Int? {
    return try {
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws for unknown
        // input. The catch turns that into null, so the default color applies.
        hexColor?.let { Color.parseColor(it) }
    } catch (e: Throwable) {
        null
    }
}

private fun mapInt(value: String?): Int? {
    return try {
        // toInt throws on non-decimal or out-of-range text, e.g. "2.5" or "99999999999". The catch
        // then yields null, and the default store overlay delay is used.
        value?.toInt()
    } catch (e: Throwable) {
        null
    }
}


// END #region PRIVATE_MAPPER
// @formatter:on
