/*
 * Keeps the SDK's remote init config as a raw string: ConfigProvider serves the copy saved in
 * shared preferences at once, then replaces it on disk and in its StateFlow when a background
 * fetch succeeds. ConfigParser decodes such a string into SdkConfig, and ConfigRegistry holds the
 * settings in use, starting from the defaults.
 */
package io.adn.sdk.internal

import android.content.Context
import io.adn.sdk.BuildConfig
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.source.api.remote.hostUrl
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The remote init config: the last one fetched (kept on disk), refreshed from the config host. */
internal class ConfigProvider(val context: Context) {
    /**
     * Unknown keys are ignored, so a config with extra fields still decodes; absent fields take
     * SdkConfig's defaults.
     */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    private val prefs = context.getSharedPreferences("adn_sdk_config", Context.MODE_PRIVATE)
    private val config = MutableStateFlow(prefs.getString(KEY, null))
    val remoteConfig: StateFlow<String?> = config

    init {
        // Each construction starts one fetch; a failure is only logged, leaving the cached string,
        // or null on first run, in place.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { URL(hostUrl(BuildConfig.INIT_CONFIG_ENDPOINT_URL)).readText() }
                .onSuccess {
                    prefs.edit().putString(KEY, it).apply()
                    config.value = it
                }.onFailure { Logger.e("ConfigProvider", it) }
        }
    }

    private companion object {
        const val KEY = "init_config"
    }
}

@Serializable
internal data class SdkConfig(
    val diagnosticEnabled: Boolean = false,
    val tokenEncryptionEnabled: Boolean = false,
    val bootTimeEnabled: Boolean = false,
    val sessionInactivityDuration: Long = 30_000,
    val extraInitDebug: String? = null,
)

internal class ConfigParser(private val remoteConfig: String?, private val json: Json) {
    /**
     * Null both when there is no config and when decoding fails; a broken string is not reported.
     */
    fun parse(): SdkConfig? = remoteConfig?.let { runCatching { json.decodeFromString<SdkConfig>(it) }.getOrNull() }
}

internal object ConfigRegistry {
    var config = SdkConfig()
}

internal fun logEvent(message: String) = Logger.i("AdnSdk", message)

// The SDK's services; nothing calls members of them yet.
internal class EventTracker
internal class SessionManager
internal class StorageManager
internal class CryptoManager
internal class NetworkManager
internal class PermissionManager
internal class LifecycleManager
internal class ClockProvider
internal class ViewportProvider
internal class ThreadProvider
