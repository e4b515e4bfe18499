/*
 * Groups linear and companion trackers with ad-level VastError reporting and impression tracking,
 * which returns a Boolean.
 */
package io.adn.sdk.internal.domain.analytics

import io.adn.sdk.internal.domain.error.VastError

internal interface VastAdTracker {
    val linearTracker: VastAdLinearTracker
    val companionTracker: VastAdCompanionTracker

    fun trackError(error: VastError)

    fun trackImpression(): Boolean
}
