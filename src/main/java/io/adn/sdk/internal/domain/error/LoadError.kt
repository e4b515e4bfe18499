/*
 * Ad load failures mapped to public errors; BadRequest and ParseResponseError both surface as
 * BAD_REQUEST, so external callers cannot tell them apart.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class LoadError : AdError {
    LoadTimeout,
    BadRequest,
    ParseResponseError,
    UnknownLoadError;

    override fun toExternalError(): AdnAdError = when (this) {
        LoadTimeout -> AdnAdError.TIMEOUT
        BadRequest, ParseResponseError -> AdnAdError.BAD_REQUEST
        UnknownLoadError -> AdnAdError.INTERNAL_ERROR
    }
}
