/*
 * Native ad failures with numeric codes; toExternalError ignores the code and returns
 * INTERNAL_ERROR for every entry.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class NativeAdError(
    val code: Int,
) : AdError {

    NativeAdParsingError(101),

    NativeAdNoCreativeError(400),

    NativeAdVastError(401),

    NativeAdNoImpressionTrackersError(407);

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
