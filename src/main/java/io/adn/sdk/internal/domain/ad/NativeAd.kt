/*
 * Manages one native ad: load runs the request use case in a coroutine on the main-dispatched
 * scope, and onAdLoaded builds a controller that supplies ad info, binds the publisher's views and
 * emits events. An atomic state guards against repeated loads, and with no show step Loaded is the
 * last state before Destroyed. destroy cancels the scope and releases the controller.
 */
package io.adn.sdk.internal.domain.ad

import android.app.Activity
import io.adn.sdk.internal.SdkModuleHolder
import io.adn.sdk.internal.domain.analytics.DiagnosticTracker
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.interfaces.AdRequestCallback
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.AdState
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.analytics.AdAnalyticInfo
import io.adn.sdk.internal.domain.usecase.RequestAdUseCase
import io.adn.sdk.internal.ui.nativead.NativeAdController
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdInfo
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class NativeAd(
    private val activity: Activity,
    private val useCase: RequestAdUseCase,
    private val tracker: DiagnosticTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdnNativeAd, AdRequestCallback {
    private var controller: NativeAdController? = null
    private var listener: AdnNativeAdListener? = null
    /**
     * Read only when the controller is built in onAdLoaded, so it must be set before the load
     * completes; a later assignment does not reach the existing controller.
     */
    override var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    private val analyticsInfo = AdAnalyticInfo(AdnAdPlacement.NATIVE)
    private val adState = AtomicReference<AdState>(AdState.None)

    /**
     * Clicks and impressions are forwarded to the listener; no tracker call is made for any native
     * event here.
     */
    internal fun onAdEvent(event: NativeAdEvent) {
        when (event) {
            NativeAdEvent.ClickThrough -> {
                listener?.onAdClicked()
            }

            is NativeAdEvent.Error -> {

            }

            NativeAdEvent.Impression -> {
                listener?.onAdImpression()
            }

            NativeAdEvent.Shown -> {

            }
        }
    }

    /**
     * Null before a successful load and after destroy, since both leave the controller unset.
     */
    override fun adInfo(): AdnNativeAdInfo? {
        return controller?.adInfo()
    }

    override fun bind(binder: AdnNativeAdViewBinder) {
        controller?.bind(binder)
    }

    override fun destroy() {
        // Repeated calls return early; cancelling the scope stops an in-flight load coroutine and
        // event collection, and the instance cannot be reused.
        if (adState.get() == AdState.Destroyed) return
        adState.set(AdState.Destroyed)
        scope.cancel()
        analyticsInfo.clear()
        controller?.destroy()
        controller = null
    }

    override fun load(request: AdnAdRequest) {
        if (adState.compareAndSet(AdState.None, AdState.Loading)) {
            analyticsInfo.loadStartTime = System.currentTimeMillis()
            // The use case runs inside the scope, so destroying before it finishes cancels the
            // coroutine; this@NativeAd is needed because plain this here is the coroutine scope.
            scope.launch {
                useCase(activity, request, this@NativeAd)
            }
        }
    }

    /**
     * Failure destroys the ad, so a later load finds no None state and does nothing.
     */
    override fun onAdLoadFailed(exception: AdException) {
        listener?.onAdLoadFailed(exception.toExternalError())
        analyticsInfo.loadError = exception.toAnalyticsError()
        tracker.trackAdLoadError(analyticsInfo)
        destroy()
    }

    private fun collectAdEvents() {
        controller?.adEvent?.let { adEvent ->
            scope.launch {
                adEvent.collect {
                    onAdEvent(it)
                }
            }
        }

    }

    override fun onAdLoaded(data: AdData) {
        // An ad destroyed while its request ran stays destroyed.
        if (adState.get() == AdState.Destroyed) return
        analyticsInfo.ad = data
        // The cast requires native data; any other AdData subtype throws ClassCastException here.
        controller =
            SdkModuleHolder.sdkModule.components.createNativeAdController(activity, data as AdData.NativeAdData, inAppBrowserLauncher)
        adState.set(AdState.Loaded)
        // Native ads have no show step, so events are collected as soon as the ad is loaded,
        // before the publisher hears of it and binds.
        collectAdEvents()
        listener?.onAdLoaded(this)
        tracker.trackAdLoaded(analyticsInfo)
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }
}
