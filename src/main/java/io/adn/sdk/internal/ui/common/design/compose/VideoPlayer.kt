/*
 * Compose video players over ExoPlayer. The two file players share rememberFilePlayer, which
 * builds, prepares and later releases a player for a path, and PlayerSurface, which hosts the view
 * and pushes play and mute state into the player. The streaming player gets its Player from a
 * factory and uses the same surface. Each player is tied to its key, a path or a uuid, and is
 * released when it leaves the composition.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.adn.sdk.internal.data.repository.streaming.listenAsVideo
import io.adn.sdk.internal.data.repository.streaming.reportProgress
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import java.io.File


/** Shows [player] and keeps it playing, muted and positioned as asked. */
@Composable
private fun PlayerSurface(
    modifier: Modifier,
    player: Player,
    isPlaying: Boolean,
    isMuted: Boolean,
    hideSurface: Boolean = false,
    showControls: Boolean = false,
) {
    // The view is built once, so showControls is read only at creation. update runs on
    // recomposition and, while hideSurface is set, detaches the player from the view without
    // stopping it.
    AndroidView(
        modifier = modifier,
        factory = { context -> StyledPlayerView(context).apply { useController = showControls } },
        update = { view -> view.player = if (hideSurface) null else player },
    )
    // Each effect runs again only when its keys change, pushing the new value into the player.
    LaunchedEffect(player, isPlaying) { player.playWhenReady = isPlaying }
    // Muting sets volume 0 and unmuting restores full volume 1, so any other volume is lost.
    LaunchedEffect(player, isMuted) { player.volume = if (isMuted) 0f else 1f }
}

/** A prepared player of a local video file, released when it leaves the composition, that reports its progress while playing. */
@Composable
private fun rememberFilePlayer(
    videoPath: String,
    playbackPosition: Long,
    loop: Boolean,
    onFirstFrameRendered: () -> Unit,
    onVideoStateUpdated: (VideoState) -> Unit,
    onProgress: (PlaybackProgress) -> Unit,
    onVideoError: (String) -> Unit,
): ExoPlayer {
    val context = LocalContext.current
    // Keyed on the path only: the start position, the loop flag and the callbacks are taken once,
    // when the player is built, and later values reach it only after the path changes.
    val player = remember(videoPath) {
        ExoPlayer.Builder(context).build().apply {
            // REPEAT_MODE_ONE replays the same item without end.
            repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            setMediaItem(MediaItem.fromUri(Uri.fromFile(File(videoPath))))
            // Seeking before prepare makes playback start at playbackPosition ms.
            seekTo(playbackPosition)
            // The third callback is a no-op for file playback.
            listenAsVideo(onFirstFrameRendered, onVideoStateUpdated, {}, onVideoError)
            reportProgress(onProgress)
            // Listeners and progress reporting are attached before prepare, so no state change is
            // missed.
            prepare()
        }
    }
    // Keyed on the player, so a new path releases the old player when the new one replaces it.
    DisposableEffect(player) { onDispose { player.release() } }
    return player
}

/** Plays a local video file. */
@Composable
internal fun ExoVideoPlayer(
    modifier: Modifier,
    videoPath: String,
    isPlaying: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
    loop: Boolean,
    hideSurface: Boolean,
    onFirstFrameRendered: () -> Unit,
    onVideoStateUpdated: (VideoState) -> Unit,
    onProgress: (PlaybackProgress) -> Unit,
    onVideoError: (String) -> Unit,
) {
    val player = rememberFilePlayer(videoPath, playbackPosition, loop, onFirstFrameRendered, onVideoStateUpdated, onProgress, onVideoError)
    PlayerSurface(modifier, player, isPlaying, isMuted, hideSurface)
}

/** Plays a downloaded video file, with the player's controls when [showControls]. */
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
    // Never loops, and plays only while both playWhenReady and autoPlay are true: autoPlay=false
    // keeps it paused whatever playWhenReady says.
    val player = rememberFilePlayer(videoPath, playbackPosition, false, onVideoReady, onPlaybackStateChanged, onProgressChanged, onError)
    PlayerSurface(modifier, player, playWhenReady && autoPlay, isMuted, showControls = showControls)
}

/** Plays the player [playerFactory] makes, once for each [uuid]. */
@Composable
internal fun StreamingVideoPlayer(
    modifier: Modifier,
    playerFactory: () -> StreamingVideoPlayer,
    uuid: String,
    isPlaying: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
) {
    // A new uuid builds a new player through the factory and seeks it to playbackPosition once;
    // later position values are ignored.
    val streamingPlayer = remember(uuid) { playerFactory().also { it.player.seekTo(playbackPosition) } }
    // Releases the player when the uuid changes or the composable leaves.
    DisposableEffect(streamingPlayer) { onDispose { streamingPlayer.release() } }
    PlayerSurface(modifier, streamingPlayer.player, isPlaying, isMuted)
}
