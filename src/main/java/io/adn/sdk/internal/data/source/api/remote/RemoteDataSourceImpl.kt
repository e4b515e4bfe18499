/*
 * Sends HTTP requests through an injected Ktor client: ad text, ad files and tracker URLs are
 * fetched with GET, and tracking events are posted as JSON. The content, file and event calls
 * throw HttpRequestException on a non-success status, while the tracker call ignores the response.
 * Text requests time out after 5 seconds and event posts after 12; the other requests use the
 * client's defaults.
 */
package io.adn.sdk.internal.data.source.api.remote

import io.adn.sdk.internal.data.source.dto.TrackingEventBody
import io.adn.sdk.internal.data.utils.requestTimeoutMillis
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel

internal class RemoteDataSourceImpl(private val httpClient: HttpClient) : RemoteDataSource {

    override suspend fun loadAdContent(url: String): String {
        val response = httpClient.get(url) {
            requestTimeoutMillis(TEXT_REQUEST_TIMEOUT)
        }

        if (response.status.isSuccess()) {
            return response.bodyAsText()
        } else {
            throw HttpRequestException(response.status)
        }
    }

    override suspend fun loadAdFile(url: String): ByteReadChannel {
        val response = httpClient.get(url)

        if (response.status.isSuccess()) {
            return response.bodyAsChannel()
        } else {
            throw HttpRequestException(response.status)
        }
    }

    /**
     * The status is not checked, so only exceptions thrown by the client itself reach the caller.
     */
    override suspend fun sendAdTracker(url: String) {
        httpClient.get(url)
    }

    override suspend fun sendTrackingEvents(eventsBody: List<TrackingEventBody>) {
        // The tracker URL goes through hostUrl, so an adn.host property redirects this request,
        // while the other calls use their URLs as given.
        val response = httpClient.post(hostUrl(URL_TRACKER)) {
            requestTimeoutMillis(TRACKING_REQUEST_TIMEOUT)
            contentType(ContentType.Application.Json)
            setBody(eventsBody)
        }

        if (!response.status.isSuccess()) {
            throw HttpRequestException(response.status)
        }
    }

    companion object {
        const val TEXT_REQUEST_TIMEOUT = 5_000L
        const val TRACKING_REQUEST_TIMEOUT = 12_000L
    }
}
