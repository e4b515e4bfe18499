/*
 * Callbacks from a creative controller to its host; most pass the creative so one listener can
 * serve several, and autoClose and clickCoordinate default to false and null.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate

internal interface FullScreenAdCreativeListener {
    fun onCreativeDisplayed(creative: FullscreenAdCreative)
    fun onCreativeClose(creative: FullscreenAdCreative, autoClose: Boolean = false)
    fun onCreativeError(creative: FullscreenAdCreative, error: String)
    fun onCreativeClicked(creative: FullscreenAdCreative, clickCoordinate: ClickCoordinate? = null)
    fun onPrivacyPolicyClicked()
}
