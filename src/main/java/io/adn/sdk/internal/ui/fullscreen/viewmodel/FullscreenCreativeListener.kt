package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative

/**
 * Callbacks from a fullscreen creative view model. None fire after destroy clears the listener.
 */
interface FullscreenCreativeListener {
    /**
     * Called when the ad creative is clicked by the user.
     *
     * @param creative The ad creative that was clicked.
     */
    fun onCreativeClicked(creative: FullscreenAdCreative)

    /**
     * Called on user close and on video auto-close; the diagnostic result is sent first.
     */
    fun onCreativeClose(creative: FullscreenAdCreative)

    /**
     * Called when the ad creative is displayed to the user.
     *
     * @param creative The ad creative that was displayed.
     */
    fun onCreativeDisplayed(creative: FullscreenAdCreative)

    /**
     * Called when an error occurs while loading or displaying the ad creative.
     *
     * @param creative The ad creative that encountered the error.
     * @param exception An [AdException] describing the error type and details.
     */
    fun onCreativeError(creative: FullscreenAdCreative, exception: AdException)

    /**
     * Called when the user clicks the privacy policy button on the ad.
     */
    fun onPrivacyPolicyClicked()
}
