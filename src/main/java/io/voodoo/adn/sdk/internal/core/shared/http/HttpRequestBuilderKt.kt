/*
 * Sets a per-request timeout, in milliseconds, through Ktor's request timeout block.
 */
package io.voodoo.adn.sdk.internal.core.shared.http

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

internal fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
	timeout {
		requestTimeoutMillis = millis
	}
}
