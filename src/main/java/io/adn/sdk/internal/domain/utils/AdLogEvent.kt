/*
 * Describes timed ad requests passed to a logger, each with a type label, a start time and a
 * duration. Token requests carry their content. HTTP requests add the URL, an optional body and
 * the status code.
 */
package io.adn.sdk.internal.domain.utils

internal sealed class AdLogEvent(
    open val requestType: String,
    open val requestStart: Long,
    open val duration: Long,
) {

    /**
     * requestType defaults to "Token", so callers can leave it out.
     */
    data class TokenRequest(
        override val requestStart: Long,
        override val duration: Long,
        val content: String,
        override val requestType: String = "Token",
    ) : AdLogEvent(requestType, requestStart, duration)

    data class HttpRequest(
        override val requestType: String,
        override val requestStart: Long,
        override val duration: Long,
        val url: String,
        val requestBody: String?,
        val statusCode: Int,
    ) : AdLogEvent(requestType, requestStart, duration)

}
