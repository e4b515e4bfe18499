/*
 * Lets a native ad fetch its bid before loading: load runs on a main-thread coroutine, turns a
 * bid-fetch request into a bid request, then has AdLoaderCallbackAdapter make and load the real
 * ad, which adInfo, bind and destroy then reach. BidFetchService posts the placement's bid token
 * and returns the bid body, and AdLoadFailureAdapter passes a failed fetch to the listener.
 */
package io.adn.sdk.internal

import android.app.Activity
import io.adn.sdk.BuildConfig
import io.adn.sdk.internal.data.source.api.remote.hostUrl
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.LoadError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdInfo
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Fetches a bid for a placement from the bidder, sending the placement's bid token. */
internal class BidFetchService(private val httpClient: HttpClient, private val bidToken: suspend (AdnAdPlacement) -> String) {
    val dispatcher = Dispatchers.IO

    suspend fun requestBid(placement: AdnAdPlacement): String {
        val response = httpClient.post(hostUrl(BuildConfig.REQUEST_AD_BASE_URL)) { setBody(bidToken(placement)) }
        // Any non-2xx status becomes a BadRequest AdException carrying the status, for example
        // "bidder: 500 Internal Server Error"; on success the raw body text is the bid.
        if (!response.status.isSuccess()) throw AdException(LoadError.BadRequest, "bidder: ${response.status}")
        return response.bodyAsText()
    }
}

internal class AdRequestResult(val service: BidFetchService, val request: AdRequest)

/** Makes the native ads that load bids. */
internal class AdModule(val adLoader: (Activity) -> AdnNativeAd)

internal class AdLoaderCallbackAdapter(private val adLoader: (Activity) -> AdnNativeAd) {
    /**
     * Makes a fresh ad on every call and sets the listener before load, so the load's own
     * callbacks reach it.
     */
    fun load(activity: Activity, request: AdnAdRequest, listener: AdnNativeAdListener?): AdnNativeAd =
        adLoader(activity).apply {
            setListener(listener)
            load(request)
        }
}

internal class AdLoadFailureAdapter(private val adLoader: (Activity) -> AdnNativeAd) {
    fun onFailure(error: Throwable, listener: AdnNativeAdListener?) {
        // An AdException keeps its own external error; any other throwable is reported as
        // UnknownLoadError, and a null listener hears nothing.
        listener?.onAdLoadFailed((error as? AdException)?.toExternalError() ?: LoadError.UnknownLoadError.toExternalError())
    }
}

/** A native ad whose bid is fetched by the SDK when the request asks for it. */
internal class NativeAdImpl(
    private val activity: Activity,
    private val adRequestResult: AdRequestResult,
    private val loaderCallback: AdLoaderCallbackAdapter,
    private val loadFailureHandler: AdLoadFailureAdapter,
    private val adRequest: AdRequest,
) : AdnNativeAd {
    private var listener: AdnNativeAdListener? = null
    private var ad: AdnNativeAd? = null
    override var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }

    override fun load(request: AdnAdRequest) {
        scope.launch {
            val bidRequest =
                when (request) {
                    is AdnAdRequest.BidRequest -> request
                    is AdnAdRequest.AdBidFetchRequest ->
                        adRequestResult.fetchBid(request).fold(
                            { AdnAdRequest.BidRequest(adRequest.placement ?: request.placement, it) },
                            // A fetch cut short by destroy reaches the listener no more.
                            { ensureActive(); return@launch loadFailureHandler.onFailure(it, listener) },
                        )
                }
            // The listener and launcher are read here, once the fetch ends; changing either
            // afterwards affects this wrapper only.
            ad = loaderCallback.load(activity, bidRequest, listener).also { it.inAppBrowserLauncher = inAppBrowserLauncher }
        }
    }

    /**
     * Null, and bind does nothing, until the bid is fetched and the real ad is made.
     */
    override fun adInfo(): AdnNativeAdInfo? = ad?.adInfo()

    override fun bind(binder: AdnNativeAdViewBinder) {
        ad?.bind(binder)
    }

    override fun destroy() {
        // Cancelled too, so an ad destroyed while its bid is fetched is never made.
        scope.cancel()
        // A later load launches into the cancelled scope, so its body never runs.
        ad?.destroy()
    }
}
