/*
 * Contract for tracking URL lists; the three-argument overload forwards to the full track with a
 * null error, returning its Boolean.
 */
package io.adn.sdk.internal.domain.analytics

internal interface AdTracker {
    fun track(urls: List<String>?, contentPlayHead: Int, assetUri: String): Boolean =
        track(urls, null, contentPlayHead, assetUri)

    fun track(
        urls: List<String>?,
        error: Int? = null,
        contentPlayHead: Int? = null,
        assetUri: String? = null
    ): Boolean
}
