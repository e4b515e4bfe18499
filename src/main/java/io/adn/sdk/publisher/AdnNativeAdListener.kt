/*
 * Declares the native ad callbacks: load result, click and impression.
 */
package io.adn.sdk.publisher

interface AdnNativeAdListener {
    fun onAdLoaded(ad: AdnNativeAd)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdClicked()
    fun onAdImpression()
}
