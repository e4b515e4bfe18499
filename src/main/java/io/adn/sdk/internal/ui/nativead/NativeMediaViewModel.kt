/*
 * Backs a native ad's media view with one view model per media kind. The shared base only logs
 * what the view reports and owns a visibility tracker. The video model derives its state from the
 * native ad controller's state and forwards playback, progress, mute and play reports back to it,
 * so the player and the controller stay in step; it can also build a streaming player for a URL.
 * The image model exposes one fixed state built from the downloaded file.
 */
package io.adn.sdk.internal.ui.nativead

import android.content.Context
import android.view.View
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.repository.streaming.StreamingVideoPlayerFactoryImpl
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.VisibilityTracker
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** What a native ad's media content shows: its video or its main image. */
internal interface NativeMediaViewModel

/** Base of the media view models: logs what the media view reports. */
internal abstract class NativeMediaViewModelBase : NativeMediaViewModel {
    /**
     * One tracker per view model, created along with it.
     */
    val visibilityTracker = VisibilityTracker()

    /**
     * Errors, attach, detach and visibility changes are only logged; nothing else reacts to them
     * here.
     */
    fun onError(message: String) = Logger.e(TAG, message)

    fun onViewAttached(view: View) = Logger.v(TAG, "media view attached")

    fun onViewVisiblePercentChanged(percent: Float) = Logger.v(TAG, "media visible: $percent")

    fun onViewDetached() = Logger.v(TAG, "media view detached")

    companion object {
        const val TAG = "NativeMedia"
    }
}

/** The main video: its state follows the controller's, and the player's reports go to the controller. */
internal class NativeVideoMediaViewModel(
    private val controller: NativeAdController,
    private val context: Context,
    video: NativeAdAsset.Video,
    scope: CoroutineScope,
) : NativeMediaViewModelBase() {
    /**
     * Random once per view model and kept in every state it emits.
     */
    private val uuid = UUID.randomUUID().toString()
    /**
     * Plays muted from the asset's file until the controller's first state arrives.
     */
    private val initial = NativeAdVideoUiState(uuid = uuid, filePath = video.file.path, shouldPlay = true, isMuted = true)

    /**
     * Eagerly starts collecting in scope at once; each controller state replaces the path, play,
     * mute, visibility and position, while uuid stays the same. A controller state without a video
     * file yields a null path.
     */
    val uiState: StateFlow<NativeAdVideoUiState> =
        controller.uiState
            .map { initial.copy(filePath = it.videoFile?.path, shouldPlay = it.shouldPlay, isMuted = it.isMuted, isVisible = it.isVisibilityThresholdMet, playbackPosition = it.lastPosition) }
            .stateIn(scope, SharingStarted.Eagerly, initial)

    /**
     * Rendering and buffering are only logged, while state, progress, mute and play reports go on
     * to the controller.
     */
    fun onVideoRendered() = Logger.v(TAG, "video ready")

    fun onPlaybackStateChange(state: VideoState) = controller.onPlaybackStateChange(state)

    fun onPlayerProgress(progress: PlaybackProgress) = controller.onPlayerProgress(progress)

    fun onPlayerBufferingUpdate(percent: Double) = Logger.v(TAG, "buffered: $percent")

    fun onMuteToggle(isMuted: Boolean) = controller.onMuteToggle(isMuted)

    fun onPlayToggle(shouldPlay: Boolean) = controller.onPlayToggle(shouldPlay)

    /**
     * The player comes from the ad player factory for this context, with the caller's callbacks
     * passed through unchanged.
     */
    fun createStreamingVideoPlayer(
        videoUrl: String,
        onVideoReady: () -> Unit,
        onPlaybackStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ) = StreamingVideoPlayerFactoryImpl.forAds(context)
        .create(videoUrl, false, false, onVideoReady, onPlaybackStateChanged, onBufferingUpdate, onProgressChanged, onError)
}

/** The main image, from its downloaded file. */
internal class NativeImageMediaViewModel(image: NativeAdAsset.Image) : NativeMediaViewModelBase() {
    /**
     * Set once here; no code in this class changes it.
     */
    val uiState: StateFlow<NativeAdImageUiState> = MutableStateFlow(NativeAdImageUiState(UUID.randomUUID().toString(), image.file.path))

    fun onImageRendered() = Logger.v(TAG, "image shown")
}
