/*
 * Lists failures at show time; toExternalError reports both as INTERNAL_ERROR, so publishers
 * cannot tell them apart.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

internal enum class ShowError : AdError {
    ShowAdError,
    UnknownAdError,
    ;

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
