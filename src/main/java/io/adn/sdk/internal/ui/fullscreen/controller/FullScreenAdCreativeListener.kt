package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.domain.model.ad.FullScreenAdCreative
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate

internal interface FullScreenAdCreativeListener {
    fun onCreativeDisplayed(creative: FullScreenAdCreative)
    /**
     * autoClose defaults to false, which is what onClose in the base controller always sends.
     */
    fun onCreativeClose(creative: FullScreenAdCreative, autoClose: Boolean = false)
    fun onCreativeError(creative: FullScreenAdCreative, error: String)
    fun onCreativeClicked(creative: FullScreenAdCreative, clickCoordinate: ClickCoordinate? = null)
    fun onPrivacyPolicyClicked()
}
