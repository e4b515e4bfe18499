/*
 * Lists fullscreen ad failures, each with an integer code, and maps both of them to INTERNAL_ERROR
 * regardless of the code.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

internal enum class FullscreenAdError(val code: Int) : AdError {
    FullscreenAdParsingError(101),
    FullscreenAdNoCreativeError(400),
    ;

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
