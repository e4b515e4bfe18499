/*
 * Decodes JSON into bid responses and native ad content with the injected Json instance. Any
 * decoding or mapping failure is rethrown as a parse-error AdException that keeps the cause's
 * message, while unusable bid input fails earlier as a bad request.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.data.source.mapper.mapToBidResponse
import io.adn.sdk.internal.domain.error.LoadError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class AdJsonParserImpl(
    private val json: Json,
) : AdJsonParser {

    override suspend fun parseBidResponse(request: AdnAdRequest): BidResponse {
        // Only bid requests carry a payload, so any other request type is rejected before
        // decoding.
        val bidRequest = request as? AdnAdRequest.BidRequest
            ?: throw AdException(LoadError.BadRequest)
        val payload = bidRequest.bidPayload
        // A null or empty payload fails as a bad request rather than as a parse error.
        if (payload.isNullOrEmpty()) throw AdException(LoadError.BadRequest)

        return runCatching {
            val dto = json.decodeFromString<BidResponseDto>(payload)
            mapToBidResponse(dto)
        }.getOrElse { cause ->
            throw AdException(LoadError.ParseResponseError, cause.message)
        }
    }

    /**
     * No emptiness check here: blank content reaches the decoder and fails as a parse error.
     */
    override suspend fun parseNativeAdContent(content: String): NativeAdDto =
        runCatching { json.decodeFromString<NativeAdDto>(content) }
            .getOrElse { cause -> throw AdException(LoadError.ParseResponseError, cause.message) }
}
