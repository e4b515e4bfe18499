/*
 * Builds ExoPlayer instances for ad video and turns player callbacks into the lambdas the ad
 * screens pass in. create builds a player for a URL and sets autoplay. It registers the state
 * listener on the player and, only when a progress callback is given, a main-thread ticker. The
 * returned wrapper exposes the player and releases it.
 */
package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import java.io.File

/** Tells a player's events as the ad screens read them. */
internal fun Player.listenAsVideo(
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (VideoState) -> Unit,
    onBufferingUpdate: (Double) -> Unit,
    onError: (String) -> Unit,
): Player.Listener = object : Player.Listener {
    override fun onRenderedFirstFrame() = onFirstFrameRendered()

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // A stop at the end of playback is not reported as Paused, because the ended state already
        // yields Finished.
        if (isPlaying) onPlayerStateChanged(VideoState.Playing)
        else if (playbackState != Player.STATE_ENDED) onPlayerStateChanged(VideoState.Paused(currentPosition))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> onPlayerStateChanged(VideoState.Finished)
            // Position is reported in seconds: 2500 ms becomes 2.5.
            Player.STATE_BUFFERING -> onBufferingUpdate(currentPosition / 1000.0)
            else -> Unit
        }
    }

    // Falls back to the error code name when the exception has no message.
    override fun onPlayerError(error: PlaybackException) = onError(error.message ?: error.errorCodeName)
}.also(::addListener)

/** Reports the position of the playing player every quarter second while it plays. */
internal fun Player.reportProgress(onProgress: (PlaybackProgress) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    val tick = object : Runnable {
        override fun run() {
            // The loop ends itself once playback stops or the duration is not yet positive.
            // Otherwise, 15000 ms into a 60000 ms video reports a fraction of 0.25.
            if (!isPlaying || duration <= 0) return
            onProgress(PlaybackProgress(currentPosition, currentPosition.toFloat() / duration))
            handler.postDelayed(this, 250L)
        }
    }
    addListener(object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Dropping any pending tick first keeps only one loop running when playing toggles
            // quickly.
            handler.removeCallbacks(tick)
            if (isPlaying) handler.post(tick)
        }
    })
}

internal class StreamingVideoPlayerFactoryImpl(
    private val context: Context,
    private val cacheDir: File,
    private val maxCacheSizeBytes: Long,
) : StreamingVideoPlayerFactory {
    override fun create(
        videoUrl: String,
        loop: Boolean,
        autoPlay: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer {
        val exoPlayer = ExoPlayerBuilder(context, cacheDir, maxCacheSizeBytes).build(videoUrl, loop)
        // Decides whether playback starts on its own once the player is ready.
        exoPlayer.playWhenReady = autoPlay
        exoPlayer.listenAsVideo(onFirstFrameRendered, onPlayerStateChanged, onBufferingUpdate, onError)
        onProgressChanged?.let(exoPlayer::reportProgress)
        return object : StreamingVideoPlayer {
            override val player: Player = exoPlayer

            override fun release() = exoPlayer.release()
        }
    }

    companion object {
        /** The factory the ad screens use: one shared 50 MB cache in the app's cache folder. */
        fun forAds(context: Context) = StreamingVideoPlayerFactoryImpl(context, File(context.cacheDir, "adn-video-cache"), 50L * 1024 * 1024)
    }
}
