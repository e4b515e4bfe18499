/*
 * Declares the suspending network calls for ad content, ad files and tracking, which
 * RemoteDataSourceImpl implements over HTTP.
 */
package io.adn.sdk.internal.data.source.api.remote

import io.adn.sdk.internal.data.source.dto.TrackingEventBody
import io.ktor.utils.io.ByteReadChannel

internal interface RemoteDataSource {
    suspend fun loadAdContent(url: String): String
    suspend fun loadAdFile(url: String): ByteReadChannel
    suspend fun sendAdTracker(url: String)
    suspend fun sendTrackingEvents(eventsBody: List<TrackingEventBody>)
}
