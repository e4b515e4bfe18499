/*
 * Declares the callbacks a fullscreen ad sends over its life; only onAdShowFailed has a default
 * body, so implementers may skip it.
 */
package io.adn.sdk.publisher

interface AdnFullscreenAdListener {
    fun onAdLoaded(ad: AdnFullscreenAd)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdShown()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdClosed()
    fun onAdRewarded()
    /** The ad could not be shown, e.g. show() before it loaded. */
    fun onAdShowFailed(error: AdnAdError) {}
}
