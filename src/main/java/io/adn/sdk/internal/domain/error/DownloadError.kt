/*
 * Asset download and cache failures; toExternalError maps every entry to the same INTERNAL_ERROR.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class DownloadError : AdError {
    AssetCacheError,
    AssetDownloadTimeout,
    AssetDownloadException;

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
