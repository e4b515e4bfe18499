/*
 * Contract for receiving video playback state changes, progress updates and mute toggles;
 * implementations decide what each event reports.
 */
package io.adn.sdk.internal.domain.analytics

import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

internal interface AdVideoTracker {
    fun trackPlaybackState(state: VideoState)

    fun trackProgress(progress: PlaybackProgress)

    fun trackMuteState(isMuted: Boolean)
}
