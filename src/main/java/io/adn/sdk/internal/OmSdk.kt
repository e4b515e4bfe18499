/*
 * Declares small hooks for the measurement script setup: an initializer, a URL loader, and a
 * reporter that sends a named Diagnostic with an error string.
 */
package io.adn.sdk.internal

/** Starts the Open Measurement SDK. */
internal fun interface OmSdkInitializer {
    fun initialize()
}

/** Loads a script or config file by its URL. */
internal fun interface ConfigSource {
    suspend fun load(url: String)
}

internal fun interface DiagnosticReporter {
    fun report(diagnostic: Diagnostic, error: String)
}

internal open class Diagnostic(val name: String)

internal class ScriptSetupErrorDiagnostic : Diagnostic("omsdk_setup_error")

internal class ScriptLoadErrorDiagnostic : Diagnostic("omsdk_script_load_error")

internal object ThrowableMapper {
    /**
     * Gives, for example, "IOException: null" when the message is null.
     */
    fun map(t: Throwable): String = "${t::class.java.simpleName}: ${t.message}"
}
