/*
 * Serves as both a fullscreen and a native ad before the SDK is initialized: the two listeners are
 * kept apart, and load logs a warning and sends the not-initialized error to whichever of them is
 * set. Nothing else ever acts: canShow is false, adInfo is null, and show, bind and destroy do
 * nothing.
 */
package io.adn.sdk.internal

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.domain.error.InitError
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdInfo
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/** The ad handed out before the SDK is initialized: a load fails with SDK_NOT_INITIALIZED. */
internal class NoOpAd : AdnFullscreenAd, AdnNativeAd {
    private var fullscreenListener: AdnFullscreenAdListener? = null
    private var nativeListener: AdnNativeAdListener? = null
    override var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null

    override fun setListener(listener: AdnFullscreenAdListener?) {
        fullscreenListener = listener
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        nativeListener = listener
    }

    /**
     * Each load repeats the failure to every set listener; one left null is skipped.
     */
    override fun load(request: AdnAdRequest) {
        Logger.w("Ad load before the SDK is initialized")
        fullscreenListener?.onAdLoadFailed(InitError.SdkNotInit.toExternalError())
        nativeListener?.onAdLoadFailed(InitError.SdkNotInit.toExternalError())
    }

    override fun canShow() = false

    override fun show() {}

    override fun adInfo(): AdnNativeAdInfo? = null

    override fun bind(binder: AdnNativeAdViewBinder) {}

    override fun destroy() {}
}
