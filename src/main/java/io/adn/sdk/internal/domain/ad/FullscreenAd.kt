/*
 * Drives one fullscreen ad through an atomic state that moves None, Loading, Loaded, Showing and
 * finally Destroyed. load passes the request to the use case with this object as callback, and
 * onAdLoaded either builds the controller or onAdLoadFailed tears the ad down. show opens the
 * controller and collects its event flow on the scope, and onAdEvent turns each event into
 * listener callbacks and diagnostics on one shared analytics record. Dismissal, load failure or
 * destroy cancels the scope and releases the controller.
 */
package io.adn.sdk.internal.domain.ad

import android.app.Activity
import io.adn.sdk.internal.SdkModuleHolder
import io.adn.sdk.internal.domain.analytics.DiagnosticTracker
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.interfaces.AdRequestCallback
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.AdState
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.analytics.AdAnalyticInfo
import io.adn.sdk.internal.domain.usecase.RequestAdUseCase
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class FullscreenAd(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
    private val useCase: RequestAdUseCase,
    private val tracker: DiagnosticTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdnFullscreenAd, AdRequestCallback {
    private var controller: FullscreenAdController? = null
    private var listener: AdnFullscreenAdListener? = null
    private val analyticsInfo = AdAnalyticInfo(placement)
    /**
     * Compare-and-set in load and show lets only a call from the expected state proceed; e.g. a
     * second load while Loading finds no None and does nothing.
     */
    private val adState = AtomicReference<AdState>(AdState.None)

    /**
     * Fields on analyticsInfo are written just before the matching tracker call, so each report
     * carries the values from its event.
     */
    internal fun onAdEvent(event: FullscreenAdEvent) {
        when (event) {
            is FullscreenAdEvent.AdTransition -> {
                analyticsInfo.assetAutoTransition = event.autoTransition
                analyticsInfo.assetState = event.loadingState
                tracker.trackAdTransition(analyticsInfo)
            }

            is FullscreenAdEvent.ClickThrough -> {
                listener?.onAdClicked()
                analyticsInfo.asset = event.assetType
                analyticsInfo.assetClickCoordinate = event.clickCoordinate
                tracker.trackAdClick(analyticsInfo)
            }

            FullscreenAdEvent.EndCardShown -> {
                tracker.trackEndCardShown(analyticsInfo)
            }

            FullscreenAdEvent.Dismiss -> {
                listener?.onAdClosed()
                tracker.trackAdClose(analyticsInfo)
                // Destroying here cancels the scope, which also ends the collection that delivered
                // this event, so no later events are handled.
                destroy()
            }

            is FullscreenAdEvent.Error -> {
                analyticsInfo.asset = event.assetType
                analyticsInfo.assetError = event.message
                tracker.trackAdShowError(analyticsInfo)
            }

            FullscreenAdEvent.Impression -> {
                listener?.onAdImpression()
                tracker.trackAdShown(analyticsInfo)
            }

            FullscreenAdEvent.Rewarded -> {
                // Rewards reach the listener only for the rewarded placement; for any other
                // placement this event produces no callback.
                if (placement == AdnAdPlacement.REWARDED) {
                    listener?.onAdRewarded()
                }
            }
        }
    }

    /**
     * True only between a successful load and the first show, which moves the state to Showing.
     */
    override fun canShow(): Boolean = adState.get() == AdState.Loaded

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun destroy() {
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
            useCase(activity, request, this)
        }
    }

    /**
     * The listener hears of the failure first, then destroy runs, so the instance cannot load
     * again because load proceeds only from None.
     */
    override fun onAdLoadFailed(exception: AdException) {
        listener?.onAdLoadFailed(exception.toExternalError())
        analyticsInfo.loadError = exception.toAnalyticsError()
        tracker.trackAdLoadError(analyticsInfo)
        destroy()
    }

    override fun onAdLoaded(data: AdData) {
        // An ad destroyed while its request ran stays destroyed.
        if (adState.get() == AdState.Destroyed) return
        analyticsInfo.ad = data
        // The cast requires the use case to deliver fullscreen data; any other AdData subtype
        // throws ClassCastException here.
        controller = SdkModuleHolder.sdkModule.components.createFullscreenAdController(activity, data as AdData.FullscreenAdData)
        adState.set(AdState.Loaded)
        listener?.onAdLoaded(this)
        tracker.trackAdLoaded(analyticsInfo)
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

    override fun show() {
        // Only one show per load succeeds; showing before load, a second time, or after destroy
        // reports INTERNAL_ERROR instead.
        if (adState.compareAndSet(AdState.Loaded, AdState.Showing)) {
            analyticsInfo.showStartTime = System.currentTimeMillis()
            listener?.onAdShown()
            controller?.show(activity)
            collectAdEvents()
        } else {
            listener?.onAdShowFailed(AdnAdError.INTERNAL_ERROR)
        }
    }
}
