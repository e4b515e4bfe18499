/*
 * Exposes the host app's version name and package name.
 */
package io.adn.sdk.internal.data.source.api.local

internal interface AppInfoApi {
    val appVersion: String
    val appBundleId: String
}
