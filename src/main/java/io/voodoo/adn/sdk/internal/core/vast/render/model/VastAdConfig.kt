/*
 * Turns the layout settings of a fullscreen ad into the flags, delays and render models a VAST
 * player uses. from reads each optional button section of adData.layoutConfig and substitutes a
 * fixed default whenever a section or field is null. It builds one render model per button and
 * packs them into a VastRenderer inside a new VastAdConfig. The info and close renders come from
 * the shared helper functions rather than from the Default* classes.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.model

import android.graphics.Color
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.render.closeButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.render.infoButtonFrom
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * These constructor defaults differ from what from produces: when their sections are absent, from
 * sets progressBarEnabled and ctaEnabled to false, whereas the constructor defaults them to true.
 */
internal class VastAdConfig(
    val skipEnabled: Boolean = true,
    val skipDelaySeconds: Int = 5,
    val forceSkip: Boolean = false,
    val closeDelaySeconds: Int = 5,
    val canMute: Boolean = true,
    val isMute: Boolean = false,
    val privacyUrl: String,
    val progressBarEnabled: Boolean = true,
    val ctaEnabled: Boolean = true,
    val render: VastRenderer = VastRenderer(),
) {

    companion object {
        fun from(adData: FullscreenAdData): VastAdConfig {
            val layoutConfig = adData.layoutConfig
            val closeButton = layoutConfig.closeButton
            val skipButton = layoutConfig.skipButton
            val muteButton = layoutConfig.muteButton
            val informationButton = layoutConfig.informationButton
            val learnmoreButton = layoutConfig.learnMoreButton
            val progressbar = layoutConfig.progressbar
            // A null backgroundColor falls back to a fixed ARGB literal, which toInt() converts
            // from Long to Int.
            val backgroundColor = layoutConfig.backgroundColor ?: 0xFF0C0C0C.toInt()

            // The skip delay falls back by placement: an INTERSTITIAL waits DELAY_5 and any other
            // placement waits DELAY_15.
            val skipDelay = skipButton?.delay
                ?: if (adData.placement == AdnAdPlacement.INTERSTITIAL) AdButtonDelaySeconds.DELAY_5 else AdButtonDelaySeconds.DELAY_15

            val closeDelay = closeButton?.delay
                ?: AdButtonDelaySeconds.DELAY_5

            // Enum fields are unwrapped with .value into render types. A missing skip section
            // yields PROGRESSBAR_WITH_CLOSE at TOP_RIGHT, with MEDIUM size, a white tint and the
            // 75/100 click ratio.
            val skipButtonConfigRender = DefaultSkipButton(
                mode = skipButton?.type?.value ?: SkipButtonType.PROGRESSBAR_WITH_CLOSE.value,
                alignment = skipButton?.position?.value ?: AdButtonPosition.TOP_RIGHT.value,
                size = skipButton?.size?.value ?: AdButtonSize.MEDIUM.value,
                tint = skipButton?.color ?: Color.WHITE,
                clickSizeRatio = (skipButton?.clickableRatio
                    ?: AdButtonClickRatio.PERCENT_75_100).value,
            )

            // Mute button
            val muteButtonRender = DefaultMuteButton(
                size = (muteButton?.size ?: AdButtonSize.MEDIUM).value,
                tint = muteButton?.color ?: Color.WHITE,
                alignment = (muteButton?.position
                    ?: AdButtonPosition.BOTTOM_LEFT).value,
            )

            val progressbarRender = DefaultPlayerProgressBar(
                tint = progressbar?.color ?: 0xFF1877F2.toInt(),
            )

            // The CTA's textColor feeds tint and its color feeds backgroundTint, so the two config
            // fields map to different render slots.
            val learnMoreButtonRender = DefaultCTAButton(
                size = (learnmoreButton?.size
                    ?: AdButtonSize.MEDIUM).value,
                tint = learnmoreButton?.textColor ?: Color.WHITE,
                backgroundTint = learnmoreButton?.color ?: 0x29000000,
                alignment = (learnmoreButton?.position
                    ?: AdButtonPosition.BOTTOM_RIGHT).value,
            )

            val infoButtonRender = infoButtonFrom(informationButton)

            val closeButtonRender = closeButtonFrom(closeButton)

            // skipEnabled, canMute and isMute are fixed here whatever layoutConfig holds, and
            // forceSkip becomes false when it is absent.
            return VastAdConfig(
                privacyUrl = adData.privacyUrl,
                skipEnabled = true,
                skipDelaySeconds = skipDelay.value,
                forceSkip = layoutConfig.forceSkip ?: false,
                closeDelaySeconds = closeDelay.value,
                canMute = true,
                isMute = false,
                progressBarEnabled = progressbar?.enabled ?: false,
                ctaEnabled = learnmoreButton?.enabled ?: false,
                render = VastRenderer(
                    backgroundColor = backgroundColor,
                    skipButton = skipButtonConfigRender,
                    muteButton = muteButtonRender,
                    progressbar = progressbarRender,
                    learnMoreButton = learnMoreButtonRender,
                    infoButton = infoButtonRender,
                    closeButton = closeButtonRender
                )
            )
        }
    }
}
