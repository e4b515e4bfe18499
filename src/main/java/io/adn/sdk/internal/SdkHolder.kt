/*
 * Global access points: SdkHolder reads the initializer's status, SdkModuleHolder keeps the built
 * module, VerboseLogging forwards to the Logger's flag, and ErrorLogger logs and packages
 * component errors.
 */
package io.adn.sdk.internal

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.domain.management.DefaultSdkInitializer
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnInitializationStatus

internal object SdkHolder {
    val sdkInitializer: SdkInitializer = DefaultSdkInitializer

    /** A failed initialization is not retried, so the SDK is then unavailable. */
    fun isAvailable(): Boolean = sdkInitializer.status.get() != AdnInitializationStatus.Failure

    /**
     * Stricter than isAvailable, which is true for every status but Failure.
     */
    fun isInitialized(): Boolean = sdkInitializer.status.get() == AdnInitializationStatus.Success
}

/** The one holder of the module that initSdk builds. */
internal object SdkModuleHolder {
    /**
     * Reading it before initSdk assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var sdkModule: SdkModule
}

/** The verbose switch is the Logger's. */
internal object VerboseLogging {
    var enabled: Boolean
        get() = Logger.isVerbose
        set(value) {
            Logger.isVerbose = value
        }
}

internal object ErrorLogger {
    /** Logs the error of a component; gives the report (component and error under their keys). */
    fun reporterFor(component: String, componentKey: String, error: Throwable, errorKey: String): Map<String, Any>? {
        Logger.e(component, error)
        // If the two keys are equal, the map keeps one entry, holding the error.
        return mapOf(componentKey to component, errorKey to error)
    }
}
