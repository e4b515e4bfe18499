package io.adn.sdk.internal.data.repository.progressivevideo

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.delay

/**
 * Handles pre-loading videos progressively using seek strategy
 */
internal class VideoPreloader {
    
    /**
     * Pre-loads the video by seeking through it progressively
     * Simulates user scrubbing through the timeline
     */
    suspend fun preloadWithProgressiveSeeking(player: ExoPlayer) {
        val duration = player.duration
        
        // Without a known positive duration there is no timeline to step through, so nothing is
        // preloaded.
        if (duration == C.TIME_UNSET || duration <= 0) {
            return
        }
        
        // First, seek to end to load metadata
        seekToEndForMetadata(player, duration)
        
        // Now progressively seek through the video from start to end
        var currentSeekPosition = 0L
        // Starting at 0 means the first check passes the MIN_SEEK_DELAY_MS gap at once.
        var lastSeekTime = 0L
        var seekCount = 0
        val startTime = System.currentTimeMillis()
        
        // Timeout is checked only at the top of each pass, so one pass's inner waits (up to about
        // 20 seconds) can run past the 180 second limit.
        while (true) {
            // Check timeout
            if (hasTimedOut(startTime, PRELOAD_MAX_WAIT_TIME_MS)) {
                break
            }
            
            // Read before any seek in this pass, so the fully-buffered check below uses this
            // earlier value.
            val bufferedPosition = player.bufferedPosition
            val currentTime = System.currentTimeMillis()
            
            // Check if we should seek forward
            if (shouldSeekForward(
                    bufferedPosition = bufferedPosition,
                    seekPosition = currentSeekPosition,
                    currentTime = currentTime,
                    lastSeekTime = lastSeekTime,
                    duration = duration
                )) {
                lastSeekTime = currentTime
                // Seeks land on multiples of SEEK_INTERVAL_MS; for duration 10000 they are 3000,
                // 6000 and 9000.
                currentSeekPosition += SEEK_INTERVAL_MS
                seekCount++
                player.seekTo(currentSeekPosition)
                
                // Wait for chunk to be buffered before next seek
                waitForChunkBuffered(player, currentSeekPosition)
                
                // Small delay to ensure chunk is written to disk
                delay(CACHE_WRITE_DELAY_MS)
            } else {
                // Wait before checking again
                delay(MIN_SEEK_DELAY_MS)
            }
            
            // Check if fully buffered - exit early
            if (isVideoFullyBuffered(bufferedPosition, duration)) {
                // Seek to multiple points near the end to ensure the last chunks are cached
                ensureEndIsCached(player, duration)
                // Apart from the timeout, this is the only exit, and it runs only after the end
                // positions have been sought.
                break
            }
            
            // Small delay between checks
            delay(CHECK_INTERVAL_MS)
        }
    }
    
    /**
     * Seeks to end and waits for metadata to load
     */
    private suspend fun seekToEndForMetadata(player: ExoPlayer, duration: Long) {
        // A duration of 100 ms or less gives position 0.
        val seekPosition = maxOf(0L, duration - END_SEEK_OFFSET_MS)
        player.seekTo(seekPosition)
        
        // Wait for buffer at end position
        var retryCount = 0
        // Bounded at 100 checks of 200 ms, about 20 seconds; on expiry it carries on without the
        // buffer.
        while (retryCount < MAX_END_WAIT_COUNT) {
            if (player.bufferedPosition >= seekPosition) {
                break
            }
            delay(END_WAIT_INTERVAL_MS)
            retryCount++
        }
        
        // Allow metadata to be processed and written to cache
        delay(CACHE_WRITE_DELAY_MS)
        
        // Seek back to start to allow progressive caching from beginning
        player.seekTo(0)
        delay(RESET_DELAY_MS)
    }
    
    /**
     * Checks if a new chunk seek should be performed
     */
    private fun shouldSeekForward(
        bufferedPosition: Long,
        seekPosition: Long,
        currentTime: Long,
        lastSeekTime: Long,
        duration: Long
    ): Boolean {
        val nextSeekPosition = seekPosition + SEEK_INTERVAL_MS
        val isBufferedEnough = bufferedPosition >= seekPosition
        val hasWaitedEnough = currentTime - lastSeekTime >= MIN_SEEK_DELAY_MS
        // Stops seeking once the next step would reach or pass the duration, so no seek lands at
        // or beyond the end.
        val needsMoreChunks = nextSeekPosition < duration
        
        return isBufferedEnough && hasWaitedEnough && needsMoreChunks
    }
    
    /**
     * Waits for a chunk to be written to disk
     * Checks periodically if buffer has reached the next seek position
     */
    private suspend fun waitForChunkBuffered(player: ExoPlayer, chunkPosition: Long) {
        val nextChunkPosition = chunkPosition + SEEK_INTERVAL_MS
        var waitCount = 0
        
        // Returns quietly after the limit even if the buffer never reaches the next chunk.
        while (waitCount < MAX_CHUNK_WAIT_COUNT) {
            val bufferedPosition = player.bufferedPosition
            
            // Check if we have enough buffer for the next seek position
            if (bufferedPosition >= nextChunkPosition) {
                return
            }
            
            delay(CHUNK_WAIT_INTERVAL_MS)
            waitCount++
        }
    }
    
    /**
     * Checks if video has exceeded the preload timeout
     */
    private fun hasTimedOut(startTime: Long, maxWaitTimeMs: Long): Boolean {
        // Uses wall-clock time, so a change to the system clock shifts the elapsed value.
        val elapsedTime = System.currentTimeMillis() - startTime
        return elapsedTime >= maxWaitTimeMs
    }
    
    /**
     * Checks if video is fully buffered (with small margin)
     */
    private fun isVideoFullyBuffered(bufferedPosition: Long, duration: Long): Boolean {
        // For duration 10000 this holds once bufferedPosition reaches 9950.
        return bufferedPosition >= duration - END_MARGIN_MS
    }
    
    /**
     * Ensures the END of the video is cached by seeking to multiple positions near the end.
     */
    private suspend fun ensureEndIsCached(player: ExoPlayer, duration: Long) {
        // Seek to multiple positions near the end to ensure chunks are cached
        val endSeekPositions = listOf(
            duration - 50L,
            duration - 25L,
            duration - 10L,
            duration - 5L
        )
        
        endSeekPositions.forEach { seekPosition ->
            seekAndWaitForBuffering(player, seekPosition)
            delay(CACHE_WRITE_DELAY_MS)
        }
        
        // Final wait to ensure all chunks are written to disk
        delay(FINAL_CACHE_WRITE_DELAY_MS)
    }
    
    /**
     * Seeks to a position and waits for it to be buffered
     */
    private suspend fun seekAndWaitForBuffering(player: ExoPlayer, targetPosition: Long) {
        player.seekTo(targetPosition)
        
        var waitCount = 0
        // Up to 50 checks of 200 ms, about 10 seconds per position, then moves on.
        while (waitCount < MAX_FINAL_WAIT_COUNT) {
            if (player.bufferedPosition >= targetPosition) {
                return
            }
            delay(END_WAIT_INTERVAL_MS)
            waitCount++
        }
    }
}
