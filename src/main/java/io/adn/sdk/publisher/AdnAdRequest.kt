/*
 * Describes an ad load request, with or without a bid already in hand.
 */
package io.adn.sdk.publisher

/** What to load: a bid the publisher already holds, or one the SDK fetches for the placement. */
sealed class AdnAdRequest {
    abstract val placement: AdnAdPlacement

    /**
     * bidPayload is nullable, so a BidRequest may carry no payload.
     */
    data class BidRequest(override val placement: AdnAdPlacement, val bidPayload: String?) : AdnAdRequest()

    data class AdBidFetchRequest(override val placement: AdnAdPlacement) : AdnAdRequest()
}
