package io.adn.sdk.internal.domain.utils

internal object AdEventLogger {

    private var enabled:Boolean = false

    private var customLogger: CustomAdEventLogger? = null


    fun setCustomLogger(logger: CustomAdEventLogger) {
        customLogger = logger
    }

    var isVerbose: Boolean
        get() {
            return enabled
        }
        set(value) {
            enabled = value
        }

    /**
     * Forwards an ad event to the custom logger when logging is enabled
     * @param event The ad event to log
     */
    fun log(event: AdLogEvent) {
        // Events are dropped, not buffered, while verbose is off; with no custom logger set,
        // logging does nothing.
        if (!enabled) return

        customLogger?.log(event)

    }
}
