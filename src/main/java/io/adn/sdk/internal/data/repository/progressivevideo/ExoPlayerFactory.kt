/*
 * Builds ExoPlayer instances that read a progressive media source through a caller-supplied
 * DataSource.Factory, plus two LoadControl presets that bound buffering. createAndPrepare pairs a
 * URI and factory with one of these presets. Both presets use 64 KiB allocator segments. They set
 * the byte target to Integer.MAX_VALUE and prioritize time thresholds, so buffered duration alone
 * decides when loading stops.
 */
package io.adn.sdk.internal.data.repository.progressivevideo

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator

private const val FIRST_CHUNK_MIN_BUFFER_MS = 3_000
private const val FIRST_CHUNK_MAX_BUFFER_MS = 10_000
private const val FIRST_CHUNK_BUFFER_FOR_PLAYBACK_MS = 3_000
private const val FIRST_CHUNK_BUFFER_AFTER_REBUFFER_MS = 3_000
private const val FIRST_CHUNK_DURATION_MS = 3_000L

private const val PRELOAD_MIN_BUFFER_MS = 10_000
private const val PRELOAD_MAX_BUFFER_MS = 60_000
private const val PRELOAD_BUFFER_FOR_PLAYBACK_MS = 1_000
private const val PRELOAD_BUFFER_AFTER_REBUFFER_MS = 2_000

internal class ExoPlayerFactory(
    private val context: Context
) {

    fun createAndPrepare(
        uri: Uri,
        dataSourceFactory: DataSource.Factory,
        loadControl: LoadControl
    ): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .build()
            .apply {
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
                setMediaSource(mediaSource)
                prepare()
                // Set after prepare, so the player buffers media but stays paused until a caller
                // sets playWhenReady to true.
                playWhenReady = false
            }
    }

    fun createLoadControlForFirstChunk(): LoadControl {
        // Playback may start once 3 s are buffered, and loading stops at 10 s, so little beyond
        // the opening seconds is fetched.
        return DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 64 * 1024))
            .setBufferDurationsMs(
                FIRST_CHUNK_MIN_BUFFER_MS,
                FIRST_CHUNK_MAX_BUFFER_MS,
                FIRST_CHUNK_BUFFER_FOR_PLAYBACK_MS,
                FIRST_CHUNK_BUFFER_AFTER_REBUFFER_MS
            )
            .setTargetBufferBytes(Integer.MAX_VALUE)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    fun createLoadControlForPreload(): LoadControl {
        // Keeps loading up to 60 s ahead and allows playback after 1 s buffered, or 2 s after a
        // rebuffer.
        return DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 64 * 1024))
            .setBufferDurationsMs(
                PRELOAD_MIN_BUFFER_MS,
                PRELOAD_MAX_BUFFER_MS,
                PRELOAD_BUFFER_FOR_PLAYBACK_MS,
                PRELOAD_BUFFER_AFTER_REBUFFER_MS
            )
            .setTargetBufferBytes(Integer.MAX_VALUE)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }
}
