package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdCreativeLoader
import io.adn.sdk.internal.domain.repository.AdVideoTracker

/**
 * ViewModel for fullscreen video ad playback with overlay controls.
 *
 * Forwards playback events to the video tracker. Closes the overlay when the
 * video finishes, if the ad was clicked or auto-close is enabled.
 */
internal class FullscreenVideoCreativeViewModel(
    activity: Activity,
    creative: FullscreenAdCreative.Video,
    promotedApp: AdPromotedApp?,
    loader: AdCreativeLoader,
    diagnosticReporter: DiagnosticReporter,
    private val videoTracker: AdVideoTracker?,
) : BaseFullscreenCreativeViewModel<FullscreenAdCreative.Video>(
    activity = activity,
    creative = creative,
    promotedApp = promotedApp,
    loader = loader,
    diagnosticReporter = diagnosticReporter,
) {

    /**
     * Check if video can auto-close
     */
    private val canAutoClose: Boolean
        get() = adAlreadyClicked || creative.config.autoCloseEnabled

    /**
     * Video mute state changed
     * @param isMuted true if video is now muted, false otherwise
     */
    fun onMuteToggle(isMuted: Boolean) {
        // The tracker is optional. When it is null, events are dropped, but auto-close still
        // works.
        videoTracker?.trackMuteState(isMuted)
    }

    /**
     * Video playback state changed
     * @param state the new playback state
     */
    fun onPlaybackStateChange(state: VideoState) {
        // The state is tracked before the auto-close check, so Finished is recorded before the
        // close is reported.
        videoTracker?.trackPlaybackState(state)
        // Automatically close overlay when video finishes playing
        if (state == VideoState.Finished && canAutoClose) {
            // True marks the close as automatic in the show diagnostic. If the video finishes
            // without a click and with auto-close off, the overlay stays open.
            onClose(true)
        }
    }

    /**
     * Video playback progress update
     * @param progress current playback progress
     */
    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
    }
}
