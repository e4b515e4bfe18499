/*
 * Contract for linear creative events (playback state, progress, click, skip, mute and dismiss);
 * only trackClick returns a value, a Boolean.
 */
package io.adn.sdk.internal.domain.analytics

import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

internal interface VastAdLinearTracker {
    fun trackPlaybackState(state: VideoState)

    fun trackProgress(progress: PlaybackProgress)

    fun trackClick(): Boolean

    fun trackSkip()

    fun trackMuteState(isMuted: Boolean)

    fun trackDismiss()
}
