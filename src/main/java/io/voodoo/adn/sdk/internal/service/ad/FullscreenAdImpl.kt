/*
 * Loads and shows one fullscreen ad, such as an interstitial or rewarded ad, for a placement and
 * activity. load requests ad data through RequestAdController and passes the markup to a
 * FullscreenAd renderer. The renderer then calls back into this class, which forwards each event
 * to the public listener and to analytics. An atomic state value limits the order of calls: load
 * works only from NOT_LOADED or CLOSED, and show works only from LOADED. Load errors, show errors
 * and hiding the ad release the renderer and the ad data.
 */
package io.voodoo.adn.sdk.internal.service.ad

import android.app.Activity
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.model.AdState
import io.voodoo.adn.sdk.internal.domain.model.toAdnAdError
import io.voodoo.adn.sdk.internal.service.ad.ui.fullscreenRenderingOptions
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalytics
import io.voodoo.adn.sdk.internal.service.controller.RequestAdController
import io.voodoo.adn.sdk.internal.service.injector.analyticsByInject
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.internal.service.manager.SdkManager
import io.voodoo.adn.sdk.internal.service.utils.Constants
import io.voodoo.adn.sdk.open.AdnAdListener
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.xenoss.ClickAssetType
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.FullscreenAdListener
import io.voodoo.adn.xenoss.FullscreenAdOptions
import java.util.concurrent.atomic.AtomicReference

internal class FullscreenAdImpl(
    private val activity: Activity,
    private val adPlacement: AdnAdPlacement,
    private val sdkManager: SdkManager = SdkManager,
    private val analytics: SdkAnalytics = analyticsByInject()
): AdnFullscreenAd, FullscreenAdListener, RequestAdCallback {

    /**
     * State moves NOT_LOADED to LOADING to LOADED to SHOWN to CLOSED. compareAndSet lets only one
     * caller make each guarded move.
     */
    private val adState = AtomicReference(AdState.NOT_LOADED)
    private var fullScreenAd: FullscreenAd<*, FullscreenAdOptions>? = null
    private var listener: AdnFullscreenAdListener? = null
    private var adData: AdData? = null

    /**
     * Start times go to analytics for duration tracking; they stay null until load or show is
     * first called.
     */
    private var loadStartTime: Long? = null
    private var showStartTime: Long? = null

    override fun setListener(listener: AdnAdListener) {
        // The cast throws ClassCastException for any listener that is not an
        // AdnFullscreenAdListener.
        this.listener = listener as AdnFullscreenAdListener
    }

    /**
     * Only CLOSED counts as expired; a failed load goes back to NOT_LOADED, which is not expired.
     */
    override fun isExpired(): Boolean = adState.get() == AdState.CLOSED
    override fun canShow(): Boolean = adState.get() == AdState.LOADED

    override fun load(request: AdnAdRequest) {
        // Recorded before the checks, so even an immediate SDK_NOT_INIT error reports a load time.
        loadStartTime = System.currentTimeMillis()
        when {
            !sdkManager.isInitialized -> onLoadError(AdError.SDK_NOT_INIT)
            !request.isValid -> onLoadError(AdError.EMPTY_RESPONSE)
            else -> if (adState.compareAndSet(AdState.NOT_LOADED, AdState.LOADING)
                || adState.compareAndSet(AdState.CLOSED, AdState.LOADING)) {
                RequestAdController(request, this).execute()
            }
        }
    }

    override fun onRequestAdSuccess(adData: AdData) {
        // Stored first, so the load, error and show analytics that follow can include it.
        this.adData = adData

        // If the factory returns null, load is never called and no renderer callback follows.
        fullScreenAd = FullscreenAd(
            activity,
            creativeType = adData.creativeType,
            payload = adData.adm,
            adListener = this
        )?.also { it.load(Constants.LOAD_TIMEOUT) }
    }

    override fun onRequestAdFailed(error: AdError) {
        onLoadError(error)
    }

    override fun show() {
        showStartTime = System.currentTimeMillis()
        // A second show finds SHOWN, not LOADED, so it does nothing, though showStartTime has
        // already been reset.
        if(adState.compareAndSet(AdState.LOADED, AdState.SHOWN)) {
            fullScreenAd?.show(
                fullscreenRenderingOptions(
                    adPlacement = adPlacement,
                    adLayoutConfig = this.adData?.layoutConfig
                )
            )
        }
    }

    override fun destroy() {
        destroyAd()
    }

    /**
     * Listener and state are kept, so the same instance can load again once it is NOT_LOADED or
     * CLOSED.
     */
    private fun destroyAd() {
        fullScreenAd?.destroy()
        fullScreenAd = null
        adData = null
    }

    override fun onLoad() {
        // Set without a compare, whatever the current state is.
        adState.set(AdState.LOADED)

        listener?.onAdLoaded(this)
        analytics.trackFullscreenAdLoaded(adPlacement, adData, loadStartTime = loadStartTime)
    }

    override fun onLoadTimeout() {
        onLoadError(AdError.LOAD_TIMEOUT)
    }

    private fun onLoadError(error: AdError, serverResponse: String? = null) {
        // Resetting to NOT_LOADED lets the caller retry load.
        adState.set(AdState.NOT_LOADED)

        listener?.onAdLoadFailed(this, error.toAdnAdError())
        // A non-empty server response replaces error.desc. Analytics run before destroyAd, which
        // clears the adData they read.
        analytics.trackFullscreenAdLoadError(
            adPlacement,
            adData,
            if (serverResponse.isNullOrEmpty()) error.desc else serverResponse,
            loadStartTime = loadStartTime
        )

        destroyAd()
    }

    override fun onLoadError(error: String) {
        // A renderer's text error becomes LOAD_AD_ERROR, and the text is used as the analytics
        // message.
        onLoadError(AdError.LOAD_AD_ERROR, error)
    }

    override fun onShow() {
        listener?.onAdShown(this)
    }

    override fun onShowError() {
        val error = AdError.SHOW_AD_ERROR
        // CLOSED makes isExpired true and allows a new load.
        adState.set(AdState.CLOSED)

        listener?.onAdShowFailed(this, error.toAdnAdError())
        analytics.trackFullscreenAdShowError(
            adPlacement,
            adData,
            error.desc,
            showStartTime = showStartTime
        )

        destroyAd()
    }

    override fun onImpression() {
        listener?.onAdImpression(this)
        analytics.trackFullscreenAdShown(adPlacement, adData)
    }

    override fun onClick(assetType: ClickAssetType) {
        listener?.onAdClicked(this)
        analytics.trackFullscreenAdClick(adPlacement, adData, clickAssetType = assetType, showStartTime)
    }

    override fun onComplete() {
        // Only REWARDED placements grant a reward; the transition is tracked for every placement.
        if (adPlacement == AdnAdPlacement.REWARDED) {
            listener?.onAdRewarded(this)
        }
        analytics.trackFullscreenAdTransition(adPlacement, adData, showStartTime = showStartTime)
    }

    override fun onHide() {
        // The listener and analytics run before destroyAd, so they still see the current adData.
        adState.set(AdState.CLOSED)
        listener?.onAdClosed(this)
        analytics.trackFullscreenAdClose(adPlacement, adData, showStartTime = showStartTime)
        destroyAd()
    }

    override fun onSkip() {
        // A skip records the same transition as completion but never grants a reward.
        analytics.trackFullscreenAdTransition(adPlacement, adData, showStartTime = showStartTime)
    }
}
