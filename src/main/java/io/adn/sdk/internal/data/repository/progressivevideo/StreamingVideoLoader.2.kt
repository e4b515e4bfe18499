package io.adn.sdk.internal.data.repository.progressivevideo

import android.net.Uri

private const val CLASS_NAME = "StreamingVideoLoader"

/**
 * Validates and creates a URI from video URL string
 *
 * @param videoUrl The video URL string to validate
 * @return Parsed URI object
 * @throws IllegalArgumentException If URL is invalid
 */
internal fun validateAndCreateUri(videoUrl: String): Uri {
    // Uri.parse does not validate, so only emptiness is rejected: any non-blank string passes,
    // with or without a scheme.
    val uri = Uri.parse(videoUrl)
    if (uri == Uri.EMPTY || videoUrl.isBlank()) {
        throw IllegalArgumentException("Invalid video URL: $videoUrl")
    }
    return uri
}
