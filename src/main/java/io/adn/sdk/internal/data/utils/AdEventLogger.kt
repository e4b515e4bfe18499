package io.adn.sdk.internal.data.utils

/**
 * Utility object for logging ads events when the flag is enabled.
 */
internal object AdEventLogger {

    /**
     * Off by default. Nothing is forwarded until setVerbose(true), even if a custom logger is set.
     */
    private var enabled: Boolean = false

    private var customLogger: CustomAdEventLogger? = null

    fun isVerbose() = enabled

    fun setVerbose(isVerbose: Boolean) {
        enabled = isVerbose
    }

    /**
     * Allows one to craft custom logging systems on top of multiple simpler actions that are performed by the SDK
     */
    fun setCustomLogger(logger: CustomAdEventLogger) {
        customLogger = logger
    }

    /**
     * Forwards an [AdLogEvent] dispatched by the SDK to the custom logger if the logger is enabled
     */
    fun log(event: AdLogEvent) {
        // Events are not buffered. Anything logged while disabled, or with no logger set, is lost.
        if (enabled) customLogger?.log(event)
    }
}
