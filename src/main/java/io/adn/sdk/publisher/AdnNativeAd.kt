/*
 * Declares the publisher's native ad, with an optional launcher that puts links opened in an
 * in-app browser on screen.
 */
package io.adn.sdk.publisher

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/** A native ad: [load], then [adInfo] and [bind] to the publisher's views. */
interface AdnNativeAd {
    fun setListener(listener: AdnNativeAdListener?)

    var inAppBrowserLauncher: AdnInAppBrowserLauncher?

    fun load(request: AdnAdRequest)

    fun adInfo(): AdnNativeAdInfo?

    fun bind(binder: AdnNativeAdViewBinder)

    fun destroy()
}
