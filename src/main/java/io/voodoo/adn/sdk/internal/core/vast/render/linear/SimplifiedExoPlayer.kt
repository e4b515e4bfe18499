/*
 * Wraps one ExoPlayer behind VideoPlayer, building it on the first play call and attaching it to
 * the given StyledPlayerView with controls hidden. Player callbacks write into state flows for
 * playing state, first frame, errors and end of playback. While isPlaying is true, a main-scope
 * coroutine polls the position every PLAYER_PROGRESS_INTERVAL. The shouldPlayVideo flag links
 * play, resume and the end of media, so a lifecycle resume only restarts a video that was started
 * and has not finished. destroy cancels the scope and releases the player.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.linear

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.xenoss.internal.utils.LifecycleHandler
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Wrapper for ExoPlayer.
 *
 * Cannot be paused/played after the call to destroy method.
 *
 */
internal class SimplifiedExoPlayer(
    private val context: Context,
    private val playerView: StyledPlayerView,
) : VideoPlayer {

    /**
     * Once destroy cancels this scope, neither the isPlaying collector nor the progress loop can
     * run again.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private var exoPlayer: ExoPlayer? = null

    /**
     * Set by play and cleared when the media ends or the player is disposed; resume does nothing
     * while it is false.
     */
    private var shouldPlayVideo = false
    /**
     * Kept so that a seek made before the player exists is applied when play builds it; reset to 0
     * when playback ends.
     */
    private var savedSeekToPositionMillis: Long = 0
    private var playbackProgressJob: Job? = null

    private fun disposeExoPlayer() {
        // Any exception thrown during teardown is swallowed, so destroy still finishes.
        runCatching {
            playerView.onPause()
            playerView.player = null
            exoPlayer?.removeListener(exoPlayerListener)
            exoPlayer?.release()
            exoPlayer = null
            _isPlaying.value = false
            shouldPlayVideo = false
        }
    }

    // *** LIFE CYCLE ***
    private var lifecycleHandler: LifecycleHandler? = null

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        // Only the first lifecycle is bound; later calls are ignored until destroy clears the
        // handler.
        if (lifecycleHandler != null) {
            return
        }
        lifecycleHandler = LifecycleHandler(
            lifecycle,
            this::resume,
            this::pause,
        )
    }

    override fun destroy() {
        // destroy scope
        scope.cancel()

        // destroy listeners
        lifecycleHandler?.destroy()
        lifecycleHandler = null

        // destroy player
        disposeExoPlayer()
    }

    override fun pause() {
        playerView.onPause()
        exoPlayer?.pause()
    }

    override fun play(uriSource: String?) {
        // The player is built only once, so a later play call ignores its uriSource and just
        // resumes the current media.
        if (exoPlayer == null) {
            exoPlayer = ExoPlayer.Builder(context)
                .setPauseAtEndOfMediaItems(true)
                .build()
                .apply {
                    // Playback starts only when resume calls play, after shouldPlayVideo is set
                    // below.
                    playWhenReady = false
                    // A mute or seek set before the first play applies to the new player.
                    setMute(this@SimplifiedExoPlayer.isMute)
                    seekTo(savedSeekToPositionMillis)
                    addListener(exoPlayerListener)
                    setUriSource(this, uriSource)
                }
            playerView.useController = false
            playerView.player = exoPlayer
        }
        shouldPlayVideo = true
        resume()
    }

    private val exoPlayerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            _isPlaying.value = isPlaying
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)

            if (playbackState == Player.STATE_ENDED) {
                // Falls back to 1 when the player is already gone, so Finished always carries a
                // duration.
                onPlaybackProgress(PlaybackProgress.Finished(exoPlayer?.duration ?: 1L))
                // Ensure resume does not trigger after an end video.
                resetPlaybackState()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // Only the latest error is kept, as its ExoPlayer error code name.
            _lastError.value = "VideoError: ${error.errorCodeName}"
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            // Never set back to false by this class.
            _renderedFirstFrame.value = true
        }
    }

    override fun resume() {
        // Example: after the video ends, shouldPlayVideo is false, so a lifecycle resume leaves
        // the player paused.
        if (!shouldPlayVideo) {
            return
        }
        playerView.onResume()
        exoPlayer?.play()
    }

    override fun seekTo(positionMillis: Long) {
        savedSeekToPositionMillis = positionMillis
        exoPlayer?.seekTo(savedSeekToPositionMillis)
    }

    // *** MUTE ***
    private fun ExoPlayer.isMute() = volume == 0f

    private fun ExoPlayer.setMute(value: Boolean) {
        // Unmuting sets the volume to 1, not to any earlier level.
        volume = if (value) 0f else 1f
    }

    override var isMute: Boolean = false
        set(value) {
            // The field is stored first, so the value survives until a player exists.
            field = value
            exoPlayer?.setMute(value)
        }

    // *** Media Desc ***
    private fun setUriSource(player: ExoPlayer, uriSource: String?) {
        // With a null source, no media item is set and the player is not prepared. A bad URI or a
        // failing prepare is reported through lastError as the exception text.
        if (uriSource != null) {
            try {
                player.setMediaItem(MediaItem.fromUri(uriSource))
                player.prepare()
            } catch (e: Exception) {
                _lastError.value = e.toString()
            }
        }
    }

    // *** PLAYER PROGRESS ***
    private val _playbackProgress = MutableStateFlow<PlaybackProgress?>(null)
    override val playbackProgress: StateFlow<PlaybackProgress?>
        get() = _playbackProgress

    private val _lastError = MutableStateFlow<String?>(null)
    override val lastError: StateFlow<String?>
        get() = _lastError

    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean>
        get() = _isPlaying

    private val _renderedFirstFrame = MutableStateFlow(false)
    override val renderedFirstFrame: StateFlow<Boolean>
        get() = _renderedFirstFrame

    init {
        // Polling starts when playback begins and stops on pause, end or disposal.
        isPlaying.onEach {
            if (it) {
                startPlaybackProgressJob()
            } else {
                playbackProgressJob?.cancel()
            }
        }.launchIn(scope)
    }

    private fun onPlaybackProgress(value: PlaybackProgress?) {
        _playbackProgress.value = value
    }

    private fun startPlaybackProgressJob() {
        // Cancelling first keeps a single polling loop. The delay comes before each read, so 1.2 s
        // of playback emits positions at about 500 and 1000 ms.
        playbackProgressJob?.cancel()
        playbackProgressJob = scope.launch {
            while (true) {
                delay(PLAYER_PROGRESS_INTERVAL)
                exoPlayer?.also {
                    val playerProgress: PlaybackProgress =
                        PlaybackProgress.Position(it.currentPosition, it.duration)

                    onPlaybackProgress(playerProgress)
                }
            }
        }
    }

    private fun resetPlaybackState() {
        shouldPlayVideo = false
        // This only affects a player built later; the current player is not seeked back.
        savedSeekToPositionMillis = 0L
    }
}
