/*
 * Callback that receives each AdLogEvent AdEventLogger forwards while verbose logging is enabled.
 */
package io.adn.sdk.internal.data.utils

public interface CustomAdEventLogger {
    public fun log(event: AdLogEvent)
}
