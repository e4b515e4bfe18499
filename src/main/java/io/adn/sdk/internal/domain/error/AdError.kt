/*
 * Defines internal error kinds that map to the publisher's error type, and an exception that
 * carries one through load and show failures and also yields an analytics string.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

/** An internal error kind; each maps to the error the publisher sees. */
interface AdError {
    fun toExternalError(): AdnAdError
}

/** Carries an [AdError] through load and show failures. */
open class AdException(open val error: AdError, message: String? = null) : Exception(message) {
    /**
     * Delegates to the wrapped error, so two exceptions with the same error always map alike.
     */
    fun toExternalError(): AdnAdError = error.toExternalError()

    /** The error's name, with the message when there is one, for analytics events. */
    fun toAnalyticsError(): String? = listOfNotNull(error.toString(), message).joinToString(": ")
}
