/*
 * Converts a bid response into the ad model the SDK renders: the creative markup with its resolved
 * type, a layout config for the close, skip, more, info and learn-more buttons and the progress
 * bar, and the bi, bt and bpeextra fields passed through unchanged. Each layout field arrives as a
 * nullable int code or color string. Small resolvers map these and return null when a value is
 * absent or unrecognised, so a missing lc block gives a config whose every field is null.
 */
package io.voodoo.adn.sdk.internal.data.model

import android.graphics.Color

import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.LearnMoreButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.ProgressbarConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.CreativeTypeResolver

internal fun BidResponse.toAdData(): AdData {
    // The creative type is resolved from the markup together with crtype, so a null crtype still
    // reaches the resolver alongside adm.
    val creativeType = resolveCreativeType(adm, crtype)

    val layoutConfig = lc.resolveLayoutConfig()

    return AdData(
        adm = adm,
        creativeType = creativeType,
        layoutConfig = layoutConfig,
        bi = bi,
        bt = bt,
        bpeExtra = bpeextra
    )
}

private fun resolveCreativeType(adm: String, crtype: String?): CreativeType {
    return CreativeTypeResolver.resolve(adm, crtype)
}

/**
 * The receiver may be null. Every field is read through a safe call, so a null lc produces null
 * for each setting instead of throwing.
 */
private fun Lc?.resolveLayoutConfig(): AdLayoutConfig {

    val lc = this

    val scbc = lc?.scbc.resolveColor()

    return AdLayoutConfig(
        scbc = scbc,
        closeButton = CloseButtonConfig(
            position = lc?.cbp.resolvePosition(),
            size = lc?.cbs.resolveSize(),
            color = lc?.cbc.resolveColor(),
            type = lc?.cbt.resolveCloseType(),
            delaySeconds = lc?.cbde.resolveDelay(),
            clickRatio = lc?.cbcr.resolveRatio()
        ),
        skipButton = SkipButtonConfig(
            position = lc?.sbp.resolvePosition(),
            size = lc?.sbs.resolveSize(),
            color = lc?.sbc.resolveColor(),
            type = lc?.sbt.resolveSkipType(),
            delaySeconds = lc?.sbde.resolveDelay(),
            clickRatio = lc?.sbcr.resolveRatio(),
            isEnabled = lc?.sbe.resolveEnabled()
        ),
        moreButton = AdButtonConfig(
            position = lc?.mbp.resolvePosition(),
            size = lc?.mbs.resolveSize(),
            color = lc?.mbc.resolveColor()
        ),
        infoButton = AdButtonConfig(
            position = lc?.ibp.resolvePosition(),
            size = lc?.ibs.resolveSize(),
            color = lc?.ibc.resolveColor()
        ),
        learnMoreButton = LearnMoreButtonConfig(
            position = lc?.lmbp.resolvePosition(),
            size = lc?.lmbs.resolveSize(),
            color = lc?.lmbc.resolveColor(),
            textColor = lc?.lmbtc.resolveColor(),
            isEnabled = lc?.lmbe.resolveEnabled()
        ),
        progressbar = ProgressbarConfig(
            progressColor = lc?.pbc.resolveColor(),
            isEnabled = lc?.pbe.resolveEnabled(),
        ),
    )
}

/**
 * Matches the int against each entry's key and returns the first hit. A code that no entry uses,
 * such as 99 when no key is 99, gives null, and runCatching turns any thrown exception into null
 * as well.
 */
private fun Int?.resolvePosition(): AdButtonPosition? = runCatching {
    this?.let { key -> AdButtonPosition.entries.find { it.key == key } }
}.getOrNull()

private fun Int?.resolveDelay(): AdButtonDelaySeconds? = runCatching {
    this?.let { key -> AdButtonDelaySeconds.entries.find { it.key == key } }
}.getOrNull()

private fun Int?.resolveRatio(): AdButtonClickRatio? = runCatching {
    this?.let { key -> AdButtonClickRatio.entries.find { it.key == key } }
}.getOrNull()

/**
 * Uses the same key lookup as the other resolvers, so an unknown skip-type code becomes null
 * rather than a default type.
 */
private fun Int?.resolveSkipType(): SkipButtonType? = runCatching {
    this?.let { key -> SkipButtonType.entries.find { it.key == key } }
}.getOrNull()

private fun Int?.resolveCloseType(): CloseButtonType? = runCatching {
    this?.let { key -> CloseButtonType.entries.find { it.key == key } }
}.getOrNull()

/**
 * Uses the same lookup-by-key pattern as the other resolvers, written over several lines.
 */
private fun Int?.resolveSize(): AdButtonSize? = runCatching {
    this?.let { key ->
        AdButtonSize.entries.find { it.key == key }
    }
}.getOrNull()

/**
 * Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws IllegalArgumentException on
 * anything else. runCatching maps that failure to null. For example, "#FF0000" becomes 0xFFFF0000,
 * which is opaque red.
 */
private fun String?.resolveColor(): Int? = runCatching {
    this?.let { colorStr -> Color.parseColor(colorStr) }
}.getOrNull()

/**
 * Only the codes 0 and 1 carry meaning. Null and any other code, such as 2, give null, which
 * leaves the choice to whatever reads the config.
 */
private fun Int?.resolveEnabled(): Boolean? {
    return when (this) {
        0 -> false
        1 -> true
        else -> null
    }
}
