package io.adn.sdk.internal.data.repository.progressivevideo

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.cache.Cache
import kotlinx.coroutines.delay

/**
 * Timeout for first chunk buffering in milliseconds (30 seconds)
 */
const val FIRST_CHUNK_MAX_WAIT_TIME_MS = 30000L // 30 seconds

/**
 * Duration of data needed for first chunk in milliseconds (3 seconds)
 */
private const val FIRST_CHUNK_DURATION_MS = 3000L // 3 seconds

/**
 * Maximum number of buffering checks before giving up
 */
private const val MAX_INITIAL_WAIT_COUNT = 50

/**
 * Helper class for checking video buffering status using ExoPlayer data
 */
class VideoBufferingChecker {

    /**
     * Checks if player has buffered data available
     *
     * @param player The ExoPlayer instance
     * @return true if player has buffered data
     */
    private fun hasBufferedData(player: ExoPlayer): Boolean {
        val bufferedEndPosition = player.bufferedPosition
        val currentPosition = player.currentPosition
        val availableBuffer = bufferedEndPosition - currentPosition

        // Counts only data ahead of the playhead. A bufferedPosition of 5200 and a currentPosition
        // of 2000 give 3200 ms, which passes the 3000 ms mark.
        return availableBuffer >= FIRST_CHUNK_DURATION_MS
    }

    /**
     * Checks if buffering has timed out
     *
     * @param startTime Start time of buffering check
     * @param maxWaitTimeMs Maximum wait time in milliseconds
     * @return true if buffering has timed out
     */
    private fun hasTimedOut(startTime: Long, maxWaitTimeMs: Long): Boolean {
        return (System.currentTimeMillis() - startTime) >= maxWaitTimeMs
    }

    /**
     * Waits until enough data is buffered ahead of the current position or the wait times out
     *
     * @param player The ExoPlayer instance
     * @param cache The Cache instance
     * @param videoUrl The video URL
     * @param maxWaitTimeMs Maximum wait time in milliseconds
     */
    suspend fun waitForBuffering(
        player: ExoPlayer,
        cache: Cache,
        videoUrl: String,
        maxWaitTimeMs: Long
    ) {
        val startTime = System.currentTimeMillis()

        // Ends silently either way, so the caller cannot tell a full buffer from a timeout. A
        // maxWaitTimeMs of zero or less skips every check. Player getters are read on each poll,
        // so this must run on the player's application thread.
        while (!hasTimedOut(startTime, maxWaitTimeMs)) {
            if (hasBufferedData(player)) {
                break
            }
            delay(CHECK_INTERVAL_MS)
        }
    }

    /**
     * Waits until the buffered position reaches a specific position or the wait times out
     *
     * @param player The ExoPlayer instance
     * @param cache The Cache instance
     * @param videoUrl The video URL
     * @param targetPositionMs Target position in milliseconds
     * @param maxWaitTimeMs Maximum wait time in milliseconds
     */
    suspend fun waitForBufferingAtPosition(
        player: ExoPlayer,
        cache: Cache,
        videoUrl: String,
        targetPositionMs: Long,
        maxWaitTimeMs: Long
    ) {
        val startTime = System.currentTimeMillis()

        while (!hasTimedOut(startTime, maxWaitTimeMs)) {
            val bufferedPosition = player.bufferedPosition

            // targetPositionMs is an absolute media position, not an amount ahead of the playhead.
            if (bufferedPosition >= targetPositionMs) {
                break
            }

            delay(CHECK_INTERVAL_MS)
        }
    }

    /**
     * Waits for initial buffering to complete (for first chunk loading)
     *
     * @param player The ExoPlayer instance
     */
    suspend fun waitForInitialBuffering(player: ExoPlayer) {
        var waitCount = 0
        // Bounded by poll count rather than clock time: at most 50 polls of 100 ms, about 5 s plus
        // scheduling delay, regardless of FIRST_CHUNK_MAX_WAIT_TIME_MS. It returns at once if the
        // player is already ready.
        while (player.playbackState != Player.STATE_READY && waitCount < MAX_INITIAL_WAIT_COUNT) {
            delay(CHECK_INTERVAL_MS)
            waitCount++
        }
    }
}
