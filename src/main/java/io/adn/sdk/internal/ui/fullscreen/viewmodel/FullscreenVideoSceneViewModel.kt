package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.publisher.AdnClickElement

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Video-specific scene ViewModel that manages video playback state and delegates
 * all common scene operations to [delegate].
 *
 * Uses Kotlin delegation (`by`) to reduce boilerplate: all [FullscreenSceneViewModel]
 * methods not explicitly overridden below are forwarded to [delegate].
 *
 * Video-specific responsibilities:
 * - **Playback state** ([uiState]) — Muting, positioning, progress tracking
 * - **Auto close** on video finish when auto close is enabled or the ad was clicked
 */
internal class FullscreenVideoSceneViewModel(
    private val videoScene: FullscreenAdScene.Video,
    private val streamingVideoPlayerFactory: StreamingVideoPlayerFactory,
    private val videoTracker: AdVideoTracker?,
    delegate: FullscreenSceneViewModel,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Video>,
) : FullscreenSceneViewModel by delegate {
    /**
     * Read-only view of sceneUiState; only this class writes to the mutable flow.
     */
    val uiState = sceneUiState.asStateFlow()

    /**
     * Whether the ad can auto-close on video end.
     *
     * Returns `true` when either [autoCloseEnabled] is set in the config, or when the
     * user has already clicked the ad.
     */
    private fun canAutoClose(): Boolean = isAdClicked || videoScene.config.autoCloseEnabled

    /**
     * Creates a [StreamingVideoPlayer] via [StreamingVideoPlayerFactory], without looping or autoplay.
     *
     * @param videoUrl URL of the video to stream.
     * @param onFirstFrameRendered Called once when the first video frame is actually drawn.
     * @param onPlayerStateChanged Optional callback for player state changes.
     * @param onBufferingUpdate Optional callback for buffering position.
     * @param onProgressChanged Optional callback for playback progress.
     * @param onError Called when video playback fails.
     */
    fun createStreamingVideoPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit = {},
        onBufferingUpdate: (Double) -> Unit = {},
        onProgressChanged: ((PlaybackProgress) -> Unit)? = null,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer =
        streamingVideoPlayerFactory.create(
            videoUrl = videoUrl,
            loop = false,
            autoPlay = false,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onProgressChanged = onProgressChanged,
            onError = onError,
        )

    /** Forwards mute toggle to the tracker (ad events) and updates the UI state (mute icon). */
    fun onMuteToggle(isMuted: Boolean) {
        // The tracker is optional; without one, the mute icon state still updates.
        videoTracker?.trackMuteState(isMuted)
        sceneUiState.update { it.copy(isMuted = isMuted) }
    }

    /**
     * Handles video playback lifecycle changes.
     * Triggers auto-close when the video completes and the ad allows it.
     */
    fun onPlaybackStateChange(state: VideoState) {
        videoTracker?.trackPlaybackState(state)
        if (state is VideoState.Paused) {
            // Only Paused records the position, so the stored positionMs is always the last pause
            // point rather than the live position.
            sceneUiState.update { it.copy(positionMs = state.positionMs) }
        }

        // When auto close is off and the ad was never clicked, a finished video leaves the scene
        // open for the user to close. This close is reported with autoClose = true.
        if (state == VideoState.Finished && canAutoClose()) {
            onClose(autoClose = true)
        }
    }

    /** Forwards the player's buffering position to [updateBufferingPosition]. */
    fun onPlayerBufferingUpdate(positionSec: Double) {
        // Goes through the delegate to the shared show diagnostic, which is sent when the scene
        // closes.
        updateBufferingPosition(positionSec)
    }

    /**
     * Tracks playback progress and updates the progress in the UI state.
     */
    fun onPlayerProgress(progress: PlaybackProgress) {
        // Tracking is skipped without a tracker, but the UI progress is always updated.
        videoTracker?.trackProgress(progress)
        sceneUiState.update { it.copy(progress = progress) }
    }
}
