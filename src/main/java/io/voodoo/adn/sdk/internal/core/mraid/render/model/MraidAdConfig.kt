/*
 * Builds the display settings for a fullscreen MRAID ad from FullscreenAdData: the close-button
 * delay, the privacy URL and a MraidRenderer holding the background color and button renders.
 * from() reads the layout config once. It passes the optional close and information button
 * settings to shared helpers, and fills in placement-based or fixed defaults where the layout
 * leaves values out.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.model

import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.render.closeButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.render.infoButtonFrom
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.open.AdnAdPlacement

internal class MraidAdConfig(
    val closeDelaySeconds: Int,
    val privacyUrl: String,
    val render: MraidRenderer = MraidRenderer(),
) {
    companion object {
        fun from(adData: FullscreenAdData): MraidAdConfig {
            val layoutConfig = adData.layoutConfig
            val closeBtn = layoutConfig.closeButton
            val infoBtn = layoutConfig.informationButton
            val bgColor = layoutConfig.backgroundColor
            // When closeBtn?.delay yields null, the placement picks the delay: INTERSTITIAL gets
            // DELAY_5 and every other placement gets DELAY_15, so a rewarded or other fullscreen
            // ad without a close setting waits longer.
            val closeDelay = closeBtn?.delay
                ?: if (adData.placement == AdnAdPlacement.INTERSTITIAL) {
                    AdButtonDelaySeconds.DELAY_5
                } else {
                    AdButtonDelaySeconds.DELAY_15
                }

            return MraidAdConfig(
                closeDelaySeconds = closeDelay.value,
                privacyUrl = adData.privacyUrl,
                render = MraidRenderer(
                    // Dark grey fallback when the layout has no background color
                    backgroundColor = bgColor ?: 0xFF0C0C0C.toInt(),
                    privacyButton = infoButtonFrom(infoBtn),
                    closeButton = closeButtonFrom(closeBtn),
                ),
            )
        }
    }
}
