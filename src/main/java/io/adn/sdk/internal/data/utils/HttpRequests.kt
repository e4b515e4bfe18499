/*
 * Sets a Ktor request's total timeout, in milliseconds, through its timeout configuration.
 */
package io.adn.sdk.internal.data.utils

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

internal fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
    timeout { requestTimeoutMillis = millis }
}
