package io.adn.sdk.internal.data.utils

/**
 * Provides multiple logging data to the developer perceptive of the application impression cycle
 */
public sealed class AdLogEvent(
    open val requestType: String,
    open val requestStart: Long,
    open val duration: Long,
) {
    /**
     * Defines a Token endpoint call request with a simplified logging content
     */
    public data class TokenRequest(
        override val requestStart: Long,
        override val duration: Long,
        public val content: String,
        override val requestType: String = "Token",
    ) : AdLogEvent(requestType, requestStart, duration)

    /**
     * Defines an HTTP call request with a simplified logging content
     */
    public data class HttpRequest(
        override val requestType: String,
        override val requestStart: Long,
        override val duration: Long,
        public val url: String,
        public val requestBody: String?,
        public val statusCode: Int,
    ) : AdLogEvent(
        requestType,
        requestStart,
        duration
    )
}
