package io.adn.sdk.internal.ui.common.design.compose

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import java.io.File

/** Plays a downloaded video file. */
@Composable
internal fun VideoPlayer(
    modifier: Modifier,
    videoPath: String,
    playWhenReady: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
    showControls: Boolean,
    autoPlay: Boolean,
    onVideoReady: () -> Unit,
    onPlaybackStateChanged: (VideoState) -> Unit,
    onProgressChanged: (PlaybackProgress) -> Unit,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    val player =
        remember(videoPath) {
            createVideoPlayer(context, Uri.fromFile(File(videoPath)), onVideoReady, onPlaybackStateChanged, {}, onProgressChanged, onError)
                .apply { seekTo(playbackPosition) }
        }
    PlayerContent(modifier, player, playWhenReady && autoPlay, isMuted, showControls)
}

/** Plays a video from its URL with the player the factory makes. */
@Composable
internal fun StreamingVideoPlayer(
    modifier: Modifier,
    viewModel: () -> ExoPlayer,
    uuid: String,
    playWhenReady: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
) {
    val player = remember(uuid) { viewModel().apply { seekTo(playbackPosition) } }
    PlayerContent(modifier, player, playWhenReady, isMuted, false)
}

@Composable
private fun PlayerContent(modifier: Modifier, player: ExoPlayer, playWhenReady: Boolean, isMuted: Boolean, showControls: Boolean) {
    AndroidView(
        factory = { StyledPlayerView(it).apply { this.player = player; useController = showControls } },
        modifier = modifier,
    )
    LaunchedEffect(player, playWhenReady) { player.playWhenReady = playWhenReady }
    LaunchedEffect(player, isMuted) { player.volume = if (isMuted) 0f else 1f }
    DisposableEffect(player) { onDispose { player.release() } }
}

/** A prepared player for [uri] that reports readiness, play/pause/end, progress while playing, buffering and errors. */
internal fun createVideoPlayer(
    context: Context,
    uri: Uri,
    onVideoReady: () -> Unit,
    onPlaybackStateChanged: (VideoState) -> Unit,
    onBufferingUpdate: (Double) -> Unit,
    onProgressChanged: (PlaybackProgress) -> Unit,
    onError: (String) -> Unit,
): ExoPlayer {
    val player = ExoPlayer.Builder(context).build()
    val handler = Handler(Looper.getMainLooper())
    val progress =
        object : Runnable {
            override fun run() {
                if (!player.isPlaying) return
                val duration = player.duration.coerceAtLeast(1)
                onProgressChanged(PlaybackProgress(player.currentPosition, player.currentPosition.toFloat() / duration))
                onBufferingUpdate(player.bufferedPercentage.toDouble())
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    player.addListener(
        object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> onVideoReady()
                    Player.STATE_ENDED -> onPlaybackStateChanged(VideoState.Finished)
                    else -> Unit
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) handler.post(progress)
                if (player.playbackState != Player.STATE_ENDED) {
                    onPlaybackStateChanged(if (isPlaying) VideoState.Playing else VideoState.Paused(player.currentPosition))
                }
            }

            override fun onPlayerError(error: PlaybackException) = onError(error.message ?: error.errorCodeName)
        },
    )
    player.setMediaItem(MediaItem.fromUri(uri))
    player.prepare()
    return player
}

private const val PROGRESS_INTERVAL_MS = 250L
