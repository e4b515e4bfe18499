/*
 * Renders the media area of a native ad in Compose, choosing a video or an image layout from the
 * runtime type of the view model. Both layouts collect the model's uiState flow as Compose state
 * and draw the media full size inside a clickable Box. Over the media they place an AdTrackingView
 * of the same size, which passes attach, visible-percent and detach events back to the model. In
 * the video layout, player callbacks go to the model, while a local isPlaying flag mirrors the
 * player so that the control row, drawn last and therefore on top, shows the right state.
 */
package io.adn.sdk.internal.ui.nativead.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.AdTrackingView
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.PlayButton
import io.adn.sdk.internal.ui.common.design.compose.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.VideoPlayer
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.message

@Composable
internal fun NativeAdMediaContent(
    viewModel: NativeMediaViewModel,
    onClicked: () -> Unit
) {
    // Dispatch is by subtype only; any other NativeMediaViewModel renders nothing, so onClicked
    // can never fire for it.
    when (viewModel) {
        is NativeVideoMediaViewModel -> {
            VideoContent(viewModel, onClicked)
        }

        is NativeImageMediaViewModel -> {
            ImageContent(viewModel, onClicked)
        }

        else -> {
            // Do nothing
        }
    }
}

@Composable
private fun VideoContent(
    model: NativeVideoMediaViewModel,
    onClicked: () -> Unit
) {
    val uiState = model.uiState.collectAsState()
    val visibilityTracker = model.visibilityTracker
    // Remembered locally and starting false, so the buttons show paused until the player reports
    // VideoState.Playing; both player callbacks and the play toggle write it.
    val isPlaying = remember { mutableStateOf(false) }
    val videoUrl = uiState.value.videoUrl
    val filePath = uiState.value.filePath

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.TopStart
    ) {
        // A local file takes precedence over the URL; if filePath is null and videoUrl is null or
        // blank, no player is drawn, but the tracking view and the controls still are.
        if (filePath != null) {
            // Playback needs both isVisible and shouldPlay; for example, a visible ad with
            // shouldPlay false stays paused at playbackPosition.
            VideoPlayer(
                modifier = Modifier.fillMaxSize(),
                videoPath = filePath,
                playWhenReady = uiState.value.isVisible && uiState.value.shouldPlay,
                playbackPosition = uiState.value.playbackPosition,
                isMuted = uiState.value.isMuted,
                showControls = true,
                autoPlay = true,
                onVideoReady = model::onVideoRendered,
                onPlaybackStateChanged = { state ->
                    isPlaying.value = state is VideoState.Playing
                    model.onPlaybackStateChange(state)
                },
                onProgressChanged = { progress ->
                    model.onPlayerProgress(progress)
                },
                onError = model::onError
            )
        } else if (!videoUrl.isNullOrBlank()) {
            // The factory captures this composition's videoUrl and lets the model build the
            // player, wired to the same callbacks as the local player plus buffering updates.
            StreamingVideoPlayer(
                modifier = Modifier.fillMaxSize(),
                playerFactory = {
                    model.createStreamingVideoPlayer(
                        videoUrl = videoUrl,
                        onVideoReady = model::onVideoRendered,
                        onPlaybackStateChanged = { state ->
                            isPlaying.value = state is VideoState.Playing
                            model.onPlaybackStateChange(state)
                        },
                        onBufferingUpdate = model::onPlayerBufferingUpdate,
                        onProgressChanged = model::onPlayerProgress,
                        onError = model::onError
                    )
                },
                uuid = uiState.value.uuid,
                isPlaying = uiState.value.isVisible && uiState.value.shouldPlay,
                playbackPosition = uiState.value.playbackPosition,
                isMuted = uiState.value.isMuted
            )
        }

        // matchParentSize sizes the tracker to the Box's measured bounds without affecting them,
        // so the visible percentage is taken over the whole media area, keyed by the state's uuid.
        AdTrackingView(
            uuid = uiState.value.uuid,
            modifier = Modifier.matchParentSize(),
            tracker = visibilityTracker,
            onViewAttached = model::onViewAttached,
            onViewVisiblePercentChanged = model::onViewVisiblePercentChanged,
            onViewDetached = model::onViewDetached
        )

        // onPlayToggle sets isPlaying before telling the model, so the buttons change on tap
        // without waiting for the player to report a new state.
        ControlButtons(
            visible = uiState.value.isVisible,
            playing = isPlaying.value,
            muted = uiState.value.isMuted,
            onMuteToggle = model::onMuteToggle,
            onPlayToggle = {
                isPlaying.value = it
                model.onPlayToggle(it)
            },
            modifier = Modifier.align(Alignment.BottomStart)
        )
    }
}

@Composable
private fun ImageContent(
    model: NativeImageMediaViewModel,
    onClicked: () -> Unit
) {
    val uiState = model.uiState.collectAsState()
    val visibilityTracker = model.visibilityTracker

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.TopStart
    ) {
        // Read inside the Box because ImageRequest.Builder needs a Context to build the Coil
        // request.
        val context = LocalContext.current
        // filePath is the request data; a success reports the render to the model, and a failure
        // is turned into text by message() before it reaches onError. Crop fills the box and trims
        // any overflow.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(uiState.value.filePath)
                .build(),
            modifier = Modifier.fillMaxSize(),
            onSuccess = {
                model.onImageRendered()
            },
            onError = { error ->
                model.onError(error.message())
            },
            contentDescription = null,
            contentScale = ContentScale.Crop
        )

        AdTrackingView(
            uuid = uiState.value.uuid,
            modifier = Modifier.matchParentSize(),
            tracker = visibilityTracker,
            onViewAttached = model::onViewAttached,
            onViewVisiblePercentChanged = model::onViewVisiblePercentChanged,
            onViewDetached = model::onViewDetached
        )
    }
}

@Composable
private fun ControlButtons(
    visible: Boolean,
    playing: Boolean,
    muted: Boolean,
    onMuteToggle: (enabled: Boolean) -> Unit,
    onPlayToggle: (enabled: Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Mute is enabled only while visible and playing, and play whenever visible; for example, a
    // visible but paused ad has mute disabled and play enabled.
    Row(
        modifier = modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MuteButton(
            enabled = visible && playing,
            muted = muted,
            onToggle = onMuteToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            tint = UIConstants.NATIVE_ICON_BUTTON_COLOR,
            showBackground = false
        )
        // Fixed 8dp gap between the mute and play buttons.
        Spacer(modifier = Modifier.width(8.dp))
        PlayButton(
            enabled = visible,
            playing = playing,
            onToggle = onPlayToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            tint = UIConstants.NATIVE_ICON_BUTTON_COLOR,
            showBackground = false
        )
    }
}
