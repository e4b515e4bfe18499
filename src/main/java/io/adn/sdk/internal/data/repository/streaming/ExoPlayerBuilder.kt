/*
 * Builds a prepared ExoPlayer for a single progressive video URL whose bytes are read through a
 * shared on-disk cache. build obtains the cache from ExoPlayerCacheHolder, wraps it in a data
 * source factory, creates a short-buffer load control and checks the URL. It then builds the
 * player and applies repeat mode, audio attributes, media source and prepare() in that order. The
 * cache is held process-wide, so a builder with a different directory or size limit makes the
 * holder release the existing cache and create a new one.
 */
package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.cache.Cache
import io.adn.sdk.internal.ui.common.design.view.ExoPlayerCacheHolder
import java.io.File

private const val MIN_BUFFER_MS = 2000
private const val MAX_BUFFER_MS = 5000
private const val BUFFER_FOR_PLAYBACK_MS = 500
private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 1000
/**
 * 2 * 1024 * 1024 is 2,097,152 bytes.
 */
private const val TARGET_BUFFER_BYTES = 2 * 1024 * 1024 // 2 MB

/**
 * Builder for ExoPlayer instances with caching and custom loading strategies.
 */
class ExoPlayerBuilder(
    private val context: Context,
    private val cacheDir: File,
    private val maxCacheSizeBytes: Long
) {
    private val dataSourceFactoryBuilder = DataSourceFactoryBuilder(context)

    private fun configureRepeatMode(player: ExoPlayer, loopPlayback: Boolean) {
        if (loopPlayback) {
            player.repeatMode = Player.REPEAT_MODE_ONE
        } else {
            // Without looping, the player pauses when the item finishes instead of moving past it.
            player.repeatMode = Player.REPEAT_MODE_OFF
            player.pauseAtEndOfMediaItems = true
        }
    }

    private fun createAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()
    }

    private fun createDataSourceFactory(cache: Cache): DataSource.Factory {
        return dataSourceFactoryBuilder.create(cache)
    }

    /**
     * Allocates in 64 KiB chunks and keeps 2 to 5 seconds of media buffered. Playback starts after
     * 0.5 s, or 1 s after a rebuffer. Because time thresholds take priority, the duration limits
     * win over the 2 MB byte target.
     */
    private fun createLoadControl(): LoadControl {
        return DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 64 * 1024))
            .setBufferDurationsMs(
                MIN_BUFFER_MS,
                MAX_BUFFER_MS,
                BUFFER_FOR_PLAYBACK_MS,
                BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
            .setTargetBufferBytes(TARGET_BUFFER_BYTES)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    /**
     * The directory is created before the holder is asked for the cache.
     */
    private fun getOrCreateCache(): Cache {
        cacheDir.mkdirs()
        return ExoPlayerCacheHolder.getOrCreate(cacheDir, maxCacheSizeBytes)
    }

    /**
     * require throws IllegalArgumentException when the text is blank, for example "" or "   ", or
     * when it parses to Uri.EMPTY.
     */
    private fun validateVideoUrl(videoUrl: String): Uri {
        return Uri.parse(videoUrl).also { uri ->
            require(uri != Uri.EMPTY && videoUrl.isNotBlank()) { "Invalid video URL: $videoUrl" }
        }
    }

    fun build(videoUrl: String, loopPlayback: Boolean): ExoPlayer {
        // The cache is obtained before the URL is checked, so a bad URL still creates the
        // directory and cache.
        val dataSourceFactory = createDataSourceFactory(getOrCreateCache())
        val loadControl = createLoadControl()
        val uri = validateVideoUrl(videoUrl)
        val audioAttributes = createAudioAttributes()

        // Create media source
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))

        return ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .build()
            .apply {
                configureRepeatMode(this, loopPlayback)
                // Passing false means the player does not manage audio focus itself.
                setAudioAttributes(audioAttributes, false)
                setMediaSource(mediaSource)
                prepare()
            }
    }
}
