/*
 * Sends the impression and click tracking GET requests for an ad, firing each list at most once.
 * After a list is sent it is set to null, so later calls do nothing. The requests run in a
 * coroutine on the IO dispatcher.
 */
package io.voodoo.adn.sdk.internal.core.staticad.tracker

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.voodoo.adn.sdk.internal.core.shared.http.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StaticAdTracker(
    private var impressions: List<String>?,
    private var click: List<String>?,
    private val httpClient: HttpClient = httpClientInstance()
) {
    private val scope = CoroutineScope(Dispatchers.IO)

    // Fires a GET request for each tracking URL, ignoring failures
    private fun track(urls: List<String>) {
        // URLs are requested one after another in a single coroutine, and a failure on one URL
        // does not stop the rest.
        scope.launch(Dispatchers.IO) {
            urls.forEach { url ->
                try {
                    httpClient.get(url)
                } catch (e: Exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Returns null when there are no click URLs or they were already sent, and Unit otherwise.
     */
    fun trackClick() = click?.let {
        track(it)
        click = null
    }

    /** @return false if the impression already have been tracked */
    fun trackImpression(): Boolean {
        // A null list, whether never provided or already tracked, yields false.
        return impressions?.let {
            track(it)
            impressions = null
            true
        } ?: false
    }

    companion object {
        fun from(ad: FullscreenAdData) = StaticAdTracker(ad.impressionTracking, ad.clickTracking)
    }
}
