/*
 * Signals a non-success HTTP status and carries that status in its message.
 */
package io.adn.sdk.internal.data.source.api.remote

import io.ktor.http.HttpStatusCode

internal class HttpRequestException(statusCode: HttpStatusCode) :
    Exception("HTTP Request Error: $statusCode")
