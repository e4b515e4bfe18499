/*
 * Turns an ad request into loaded ad data. Only bid requests are loaded: their JSON payload is
 * decoded and mapped to a BidResponse, then the loader runs within a time limit. Errors are
 * returned as a failed Result rather than thrown, carrying a LoadError.
 */
package io.adn.sdk.internal.data.repository

import android.app.Activity
import io.adn.sdk.internal.data.source.dto.BidResponseDto
import io.adn.sdk.internal.data.source.loader.AdLoader
import io.adn.sdk.internal.data.source.mapper.mapToBidResponse
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.LoadError
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.repository.AdRepository
import io.adn.sdk.publisher.AdnAdRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class AdRepositoryImpl(
    private val parser: Json,
    private val loader: AdLoader
) : AdRepository {
    companion object {
        const val TAG = "AdRepository"
    }

    private suspend fun loadAd(
        activity: Activity,
        request: AdnAdRequest.BidRequest,
        loadTimeout: Long
    ): Result<AdData> = runCatching {
        val payload = parseBidPayload(request.bidPayload)
        // withTimeoutOrNull gives null once loadTimeout milliseconds pass, and the elvis turns
        // that into a LoadTimeout failure.
        withTimeoutOrNull(loadTimeout) {
            loader.invoke(activity, request.placement, payload)
        } ?: throw AdException(LoadError.LoadTimeout)
    }

    private fun parseBidPayload(bidPayload: String?): BidResponse {
        // A null or empty payload fails as BadRequest before any decoding is tried.
        if (bidPayload.isNullOrEmpty()) throw AdException(LoadError.BadRequest)

        // Both decode and mapping errors become ParseResponseError, keeping the original exception
        // message.
        val response = runCatching { mapToBidResponse(parser.decodeFromString<BidResponseDto>(bidPayload)) }
        return response.getOrElse {
            throw AdException(LoadError.ParseResponseError, it.message)
        }
    }

    /**
     * AdBidFetchRequest is never loaded here and always fails with BadRequest.
     */
    override suspend fun requestAd(
        activity: Activity,
        request: AdnAdRequest,
        loadTimeout: Long
    ): Result<AdData> = when (request) {
        is AdnAdRequest.BidRequest -> loadAd(activity, request, loadTimeout)
        is AdnAdRequest.AdBidFetchRequest -> Result.failure(AdException(LoadError.BadRequest))
    }
}
