package io.adn.sdk.internal

import io.adn.sdk.publisher.AdnAdRequest
import kotlinx.coroutines.withContext

/**
 * Fetches a bid for the request's placement on the service's dispatcher. Any failure is
 * returned as `Result.failure(throwable)`.
 */
internal suspend fun AdRequestResult.fetchBid(
    request: AdnAdRequest.AdBidFetchRequest,
): Result<String> = runCatching {
    val bidService = service
    val placement = request.placement
    // The callback runs on the service's dispatcher. Anything it throws becomes Result.failure.
    withContext(bidService.dispatcher) {
        bidService.requestBid(placement)
    }
}
