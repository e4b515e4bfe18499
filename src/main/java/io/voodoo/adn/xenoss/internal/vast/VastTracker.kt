/*
 * Sends each tracking URL as its own GET and returns at once; failures are only logged.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.voodoo.adn.xenoss.internal.utils.httpClientInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Calls VAST tracking URLs (GET, fire and forget).
 */
internal class VastTracker(
    private val httpClient: HttpClient = httpClientInstance(),
) {
    /**
     * SupervisorJob keeps the launched requests independent. Nothing in the class cancels this
     * scope, so requests continue after the caller is gone.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun track(urls: List<String>) {
        urls.forEach { url ->
            scope.launch {
                runCatching { httpClient.get(url) }.onFailure { Log.e("VastTracker", "$url: $it") }
            }
        }
    }
}
