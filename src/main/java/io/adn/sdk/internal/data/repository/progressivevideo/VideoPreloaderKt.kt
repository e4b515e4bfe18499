@file:JvmName("VideoPreloaderKt")

package io.adn.sdk.internal.data.repository.progressivevideo

/**
 * Constants for video loading and pre-loading
 */
internal const val END_MARGIN_MS = 50L
/**
 * The metadata seek lands this far before the end, clamped at 0.
 */
internal const val END_SEEK_OFFSET_MS = 100L
internal const val SEEK_INTERVAL_MS = 3000L          // Seek every 3 seconds to ensure chunk caching
internal const val MIN_SEEK_DELAY_MS = 600L           // Minimum delay between seeks
internal const val CACHE_WRITE_DELAY_MS = 1000L       // Additional delay for cache writes at seek positions
internal const val PRELOAD_MAX_WAIT_TIME_MS = 180_000L // 3 minutes max wait
internal const val CHECK_INTERVAL_MS = 100L
internal const val END_WAIT_INTERVAL_MS = 200L
internal const val RESET_DELAY_MS = 500L
internal const val WAIT_FOR_BUFFER_MS = 600L

// Chunk/buffer waiting
internal const val CHUNK_WAIT_INTERVAL_MS = 100L
/**
 * At CHUNK_WAIT_INTERVAL_MS this caps each chunk wait at 20 seconds.
 */
internal const val MAX_CHUNK_WAIT_COUNT = 200

// End caching
internal const val MAX_END_WAIT_COUNT = 100
/**
 * At END_WAIT_INTERVAL_MS this gives up to 10 seconds per end position.
 */
internal const val MAX_FINAL_WAIT_COUNT = 50
internal const val FINAL_CACHE_WRITE_DELAY_MS = 3000L
