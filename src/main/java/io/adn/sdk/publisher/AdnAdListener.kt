/*
 * Callbacks for load and show failures, impressions, clicks and expiry.
 */
package io.adn.sdk.publisher

interface AdnAdListener {
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdShowFailed(error: AdnAdError)
    fun onAdImpression()
    fun onAdClicked()
    fun onAdExpired()
}
