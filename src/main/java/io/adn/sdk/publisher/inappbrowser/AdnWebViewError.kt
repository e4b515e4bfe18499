package io.adn.sdk.publisher.inappbrowser

/**
 * Numeric error code paired with a message that may be null.
 */
data class AdnWebViewError(
    val code: Int,
    val message: String?
)
