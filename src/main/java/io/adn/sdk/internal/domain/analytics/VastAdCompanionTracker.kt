/*
 * Contract for companion creative view and click events; only trackClick returns a Boolean.
 */
package io.adn.sdk.internal.domain.analytics

internal interface VastAdCompanionTracker {
    fun trackClick(): Boolean

    fun trackCreativeView()
}
