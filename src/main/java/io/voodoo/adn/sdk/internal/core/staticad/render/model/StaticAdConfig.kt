/*
 * Builds a static ad's display settings from fullscreen ad data. The companion's from reads the
 * layout config and fills in a background color and a close delay when they are absent. It then
 * wraps the button settings in a StaticRenderer, next to the privacy URL.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.model

import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.render.closeButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.render.infoButtonFrom
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.open.AdnAdPlacement

internal class StaticAdConfig(
    val closeDelaySeconds: Int,
    val privacyUrl: String,
    val render: StaticRenderer = StaticRenderer()
) {

    companion object {
        fun from(adData: FullscreenAdData): StaticAdConfig {
            val layoutConfig = adData.layoutConfig
            val privacyButton = layoutConfig.informationButton
            val closeButton = layoutConfig.closeButton
            val backgroundColor = layoutConfig.backgroundColor ?: 0xFF0C0C0C.toInt()
            // With no close-button delay, interstitials fall back to DELAY_5 and every other
            // placement to DELAY_15. closeDelaySeconds then takes the chosen entry's value.
            val closeButtonDelay = closeButton?.delay ?: run {
                when (adData.placement) {
                    AdnAdPlacement.INTERSTITIAL -> AdButtonDelaySeconds.DELAY_5
                    else -> AdButtonDelaySeconds.DELAY_15
                }
            }
            return StaticAdConfig(
                closeDelaySeconds = closeButtonDelay.value,
                privacyUrl = adData.privacyUrl,
                render = StaticRenderer(
                    backgroundColor = backgroundColor,
                    privacyButton = privacyButton.infoButtonFrom(),
                    closeButton = closeButton.closeButtonFrom()
                )
            )
        }
    }
}
