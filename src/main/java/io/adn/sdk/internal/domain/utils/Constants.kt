/*
 * Holds SDK-wide fixed values: a default privacy page address and a load timeout of 30_000 ms,
 * which is 30 seconds.
 */
package io.adn.sdk.internal.domain.utils

internal object Constants {
    const val DEFAULT_PRIVACY_URL = "https://www.adnetwork.example/privacy"
    const val DEFAULT_LOAD_TIMEOUT_MS = 30_000L
}
