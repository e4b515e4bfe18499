/*
 * Draws a fullscreen video ad from the state the controller publishes, and sends player and user
 * events back to that controller. The state flow is collected once per composition and split into
 * local values. Those values choose between a local-file player and a streaming player, and they
 * set up the overlays. Player callbacks report state, progress, errors and the first frame to the
 * controller. Taps, mute toggles and the scene controls also go back through the same controller.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.ExoVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.VideoProgressBar
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.XYCoordinate
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

/**
 * isVisible is passed as isPlaying to whichever player is shown, so the screen asks for playback
 * only while it is visible.
 */
@Composable
internal fun FullscreenAdVideoScreen(
    controller: FullscreenAdVideoController,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Reading uiState.value here subscribes this composable, so any new scene state recomposes the
    // whole screen.
    val uiState = controller.sceneUiState.collectAsState()
    val config = uiState.value.config
    val uuid = uiState.value.uuid
    val filePath = uiState.value.filePath
    val videoUrl = uiState.value.videoUrl
    val playbackPosition = uiState.value.playbackPosition
    val isMuted = uiState.value.isMuted
    val playbackProgress = uiState.value.playbackProgress

    // Local state kept apart from the controller's state; it only feeds the mute button and the
    // progress bar.
    var isPlaying by remember { mutableStateOf(false) }

    // Player callbacks are recreated only when a different ad (uuid) is shown
    val onPlaybackEvent: (VideoState) -> Unit = remember(uuid) {
        {
            // Only VideoState.Playing sets this to true, and every other reported state sets it to
            // false before the event reaches the controller.
            isPlaying = it == VideoState.Playing
            controller.onPlaybackStateChange(it)
        }
    }
    val onPlaybackProgressChanged = remember(uuid) { controller::onPlayerProgress }
    val onPlaybackError = remember(uuid) { controller::onError }
    val onPlaybackStarted = remember(uuid) { controller::onDisplayed }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // A local file path wins over a URL when both are set. If both are null, no player is
        // drawn, but the overlay and controls below still are.
        if (filePath != null) {
            ExoVideoPlayer(
                modifier = Modifier.matchParentSize(),
                videoPath = filePath,
                isPlaying = isVisible,
                playbackPosition = playbackPosition,
                isMuted = isMuted,
                loop = false,
                hideSurface = false,
                onFirstFrameRendered = onPlaybackStarted,
                onVideoStateUpdated = onPlaybackEvent,
                onProgress = onPlaybackProgressChanged,
                onVideoError = onPlaybackError,
            )
        } else if (videoUrl != null) {
            // The factory builds the player from the controller. Its fourth callback is an empty
            // lambda, so that event is dropped.
            StreamingVideoPlayer(
                modifier = Modifier.matchParentSize(),
                playerFactory = {
                    controller.createStreamingVideoPlayer(
                        videoUrl,
                        onPlaybackStarted,
                        onPlaybackEvent,
                        {},
                        onPlaybackProgressChanged,
                        onPlaybackError,
                    )
                },
                uuid = uuid,
                isPlaying = isVisible,
                playbackPosition = playbackPosition,
                isMuted = isMuted,
            )
        }

        // This lambda reads uiState.value when the tap happens, not the snapshot taken above, so a
        // change to isRedirectionEnabled applies without waiting for recomposition.
        val onVideoClicked: (element: AdnClickElement, x: Int, y: Int) -> Unit = { _, x, y ->
            if (uiState.value.isRedirectionEnabled) {
                // Only the tap position is sent; the other two ClickCoordinate fields are null,
                // and the clicked element argument is ignored.
                controller.onClicked(ClickCoordinate(XYCoordinate(x.toFloat(), y.toFloat()), null, null))
            }
        }

        // Declared after the player, so this transparent layer draws above it and receives the
        // taps.
        Box(
            modifier = Modifier.matchParentSize()
                .clickWithCoordinates(AdnClickElement.MainMedia, onVideoClicked),
        )

        // The lambda's isMuted shadows the outer value and passes on whatever the button reports.
        if (config.muteConfig.enabled) {
            MuteButton(
                this,
                config.muteConfig,
                isPlaying,
                isMuted,
            ) { isMuted -> controller.onMuteToggle(isMuted) }
        }

        // Both conditions must hold, so no bar is drawn until the controller has reported some
        // progress.
        if (config.progressConfig.enabled && playbackProgress != null) {
            VideoProgressBar(
                this,
                config.progressConfig,
                isPlaying,
                playbackProgress,
            )
        }

        // Declared last, so the controls draw above the click layer. They get the current full
        // state rather than the values split out above.
        FullscreenAdSceneControls(
            this,
            controller,
            uiState.value
        )
    }
}
