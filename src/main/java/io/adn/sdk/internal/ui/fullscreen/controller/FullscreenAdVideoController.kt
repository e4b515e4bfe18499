/*
 * Loads a video creative's local file the same way the image controller does, then turns player
 * callbacks into the video screen state. Each callback goes to the optional tracker before the
 * state changes. Playback state changes record the last paused position, latch isFinished on
 * Finished, and may close the creative automatically through the inherited listener. Players come
 * from the injected factory and are returned to the caller, not kept here.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.domain.analytics.AdVideoTracker
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenVideoSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.io.File

internal class FullscreenAdVideoController(
    creative: FullscreenAdCreative.Video,
    promotedApp: AdPromotedApp?,
    val loader: AdAssetLoader,
    private val videoTracker: AdVideoTracker?,
    private val streamingVideoPlayerFactory: StreamingVideoPlayerFactory,
    isLastScene: Boolean,
) : BaseFullScreenAdCreativeController<FullscreenAdCreative.Video>(
    creative = creative, promotedApp = promotedApp
) {
    /**
     * Built by the mapper from the creative, promoted app and last-scene flag; filePath stays
     * unset until load succeeds.
     */
    private val videoUiState = MutableStateFlow(creative.mapToFullscreenVideoSceneUiState(promotedApp, isLastScene))
    /** What the video screen shows: the file, mute, position and progress. */
    val sceneUiState: StateFlow<FullscreenAdSceneUiState.Video> = videoUiState.asStateFlow()

    /** Set when the video has played to its end, which is what earns a reward. */
    var isFinished: Boolean = false
        private set

    /**
     * Stays null if loading fails, and is set only by load.
     */
    var videoFile: File? = null
        private set

    /**
     * True when the ad was already clicked or the creative config enables auto close; either alone
     * is enough. For example, autoCloseEnabled false but already clicked gives true.
     */
    private fun canAutoClose() = adAlreadyClicked || creative.config.autoCloseEnabled

    override suspend fun load() {
        loader.getOrDownloadAdFile(creative.url)
            .onSuccess { file ->
                videoFile = file
                // The path goes in before SUCCESS, so anything reacting to SUCCESS finds it in
                // sceneUiState.
                videoUiState.update { it.copy(filePath = file.path) }
                creativeUiState.update { it.copy(loadState = LoadingState.SUCCESS) }
            }
            .onFailure { _ ->
                creativeUiState.update { it.copy(loadState = LoadingState.FAIL) }
            }
    }

    fun onMuteToggle(isMuted: Boolean) {
        // With no tracker, only the mute flag in the screen state changes.
        videoTracker?.trackMuteState(isMuted)
        videoUiState.update { it.copy(isMuted = isMuted) }
    }

    fun onPlaybackStateChange(state: VideoState) {
        videoTracker?.trackPlaybackState(state)
        // Only Paused carries a position, so playbackPosition keeps the value from the latest
        // pause through other states.
        if (state is VideoState.Paused) videoUiState.update { it.copy(playbackPosition = state.lastPosition) }
        // Never reset here: once Finished is seen, isFinished stays true for this controller.
        if (state == VideoState.Finished) isFinished = true

        // Only the Finished state can close the ad, and that close is reported as automatic.
        // Tracking runs first, even when no listener is set.
        if (state == VideoState.Finished && canAutoClose()) {
            // A null listener skips the close, but isFinished has still been set above.
            creativeListener?.onCreativeClose(creative = creative, autoClose = true)
        }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
        videoUiState.update { it.copy(playbackProgress = progress) }
    }

    /** A streaming player for [videoUrl], without looping or autoplay. */
    fun createStreamingVideoPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit = {},
        onBufferingUpdate: (Double) -> Unit = {},
        onProgressChanged: ((PlaybackProgress) -> Unit)? = null,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer =
        streamingVideoPlayerFactory.create(
            videoUrl, false, false, onFirstFrameRendered, onPlayerStateChanged, onBufferingUpdate, onProgressChanged, onError,
        )
}
