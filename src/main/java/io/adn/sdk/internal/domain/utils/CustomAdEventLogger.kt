/*
 * Receives ad log events, which AdEventLogger forwards only while logging is enabled.
 */
package io.adn.sdk.internal.domain.utils

internal interface CustomAdEventLogger {
    fun log(event: AdLogEvent)
}
