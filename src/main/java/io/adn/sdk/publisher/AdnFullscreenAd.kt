/*
 * Declares the publisher's fullscreen ad: listener, load, show check, show and destroy.
 */
package io.adn.sdk.publisher

/** An interstitial or rewarded ad: [load], then [show] once [canShow]. */
interface AdnFullscreenAd {
    fun setListener(listener: AdnFullscreenAdListener?)

    fun load(request: AdnAdRequest)

    fun canShow(): Boolean

    fun show()

    fun destroy()
}
