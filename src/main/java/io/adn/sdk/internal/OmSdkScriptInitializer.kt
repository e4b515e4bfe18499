package io.adn.sdk.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initializes the OM SDK on the main thread, then loads the verification script; initialization and script load
 * errors are reported separately. If initialization fails, the script is not loaded.
 */
internal class OmSdkScriptInitializer(
  private val initializer: OmSdkInitializer,
  private val jsRepository: ConfigSource,
  private val diagnosticReporter: DiagnosticReporter,
) {
  /** Runs the initializer on Main, then loads the verification script (best-effort). */
  suspend fun initialize() {
    // Initialization runs on the main dispatcher; the caller's context is restored afterward.
    runCatching { withContext(Dispatchers.Main) { initializer.initialize() } }
      .onFailure { initError ->
        diagnosticReporter.report(ScriptSetupErrorDiagnostic(), ThrowableMapper.map(initError))
        // Returns from initialize itself, so a failed initialization never loads the script.
        return
      }

    // A load failure is reported under its own diagnostic and is not rethrown.
    runCatching { jsRepository.load("https://framework.sdk-host.example/omsdk/android/script/1.6.9/omsdk-v1.js") }
      .onFailure { loadError -> diagnosticReporter.report(ScriptLoadErrorDiagnostic(), ThrowableMapper.map(loadError)) }
  }
}
