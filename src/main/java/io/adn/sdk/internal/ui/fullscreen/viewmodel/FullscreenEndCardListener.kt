/*
 * Callback interface through which the end card view model forwards clicks, with their click data,
 * and close requests.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEndCard

internal interface FullscreenEndCardListener {
    fun onEndCardClicked(
        endCard: FullscreenAdEndCard,
        clickData: ClickData,
    )

    fun onEndCardClose()
}
