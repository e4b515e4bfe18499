/*
 * Sends impression and click tracking URLs as fire-and-forget GET requests on an IO coroutine
 * scope. Each list is sent at most once, because trackImpression and trackClick clear it after
 * dispatching. Later calls then find nothing to send. from builds a tracker from the ad data using
 * the shared HTTP client.
 */
package io.voodoo.adn.sdk.internal.core.mraid.tracker

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.voodoo.adn.sdk.internal.core.shared.http.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MraidAdTracker(
    private var impressions: List<String>?,
    private var click: List<String>?,
    internal val httpClient: HttpClient = httpClientInstance()
) {
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        fun from(ad: FullscreenAdData): MraidAdTracker {
            return MraidAdTracker(ad.impressionTracking, ad.clickTracking)
        }
    }

    /**
     * All URLs are requested one after another, in list order, within a single coroutine.
     */
    private fun track(urls: List<String>) {
        scope.launch(Dispatchers.IO) {
            urls.forEach {
                try {
                    httpClient.prepareGet {
                        url(it)
                    }.execute()
                } catch (e: Exception) {
                    // a failed tracking call must not stop the remaining ones
                }
            }
        }
    }

    /**
     * Returns Unit when the clicks were sent and null when the list was null or already sent.
     */
    fun trackClick(): Unit? {
        return click?.let {
            track(it)
            click = null
        }
    }

    /**
     * Returns true only on the first call that has a non-null impression list.
     */
    fun trackImpression(): Boolean {
        impressions?.let {
            track(it)
            impressions = null
            return true
        }
        return false
    }
}
