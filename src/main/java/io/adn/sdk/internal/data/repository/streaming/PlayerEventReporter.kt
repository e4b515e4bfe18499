/*
 * Decides when a player state change counts as a playback stall and sends one AdVideoBuffering
 * diagnostic for it. Callers pass each state change. Any state other than buffering clears
 * lastReportedBufferingState, so the next stall can be reported again.
 */
package io.adn.sdk.internal.data.repository.streaming

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder

private const val MIN_BUFFERED_DURATION_MS = 1000L // 1 second

internal class PlayerEventReporter(
    private val diagnosticReporter: DiagnosticReporter
) {

    /**
     * Set to STATE_BUFFERING once a stall is reported, otherwise null.
     */
    private var lastReportedBufferingState: Int? = null

    private fun reportBufferingEvent(player: ExoPlayer) {
        // Converts milliseconds to seconds, so 12500 ms becomes 12.5.
        val position = player.currentPosition.toDouble() / 1000
        DiagnosticEventBuilder.AdVideoBuffering().apply {
            updatePlayedDuration(position)
        }.let(diagnosticReporter::reportEvent)
    }

    fun checkAndReportBuffering(
        player: ExoPlayer,
        currentState: Int,
        previousState: Int? = null,
        isLoading: Boolean? = null
    ) {
        if (currentState != Player.STATE_BUFFERING) {
            lastReportedBufferingState = null
            return
        }

        // Only process if this is a new buffering state
        if (lastReportedBufferingState == currentState) {
            return
        }

        val playWhenReady = player.playWhenReady
        val currentPosition = player.currentPosition
        // Milliseconds of media loaded ahead of the playhead.
        val bufferedDuration = player.bufferedPosition - currentPosition

        // Check if we've just transitioned to buffering from another state
        val justStartedBuffering = previousState != null && previousState != Player.STATE_BUFFERING

        // Check if we're buffering during normal playback
        val isLoadingAfterPlayback = isLoading == true
        // Position 0 coming from IDLE fails this check, so the initial load is not reported.
        val hasPlayedContent = currentPosition > 0 || (previousState != null && previousState == Player.STATE_READY)
        val hasLowBuffer = bufferedDuration < MIN_BUFFERED_DURATION_MS

        // Report buffering event if we meet the conditions
        if ((justStartedBuffering || isLoadingAfterPlayback) && playWhenReady && hasPlayedContent && hasLowBuffer) {
            // Example: a move from READY at 4000 ms with 300 ms buffered while playWhenReady is
            // true meets every condition and reports once.
            lastReportedBufferingState = currentState
            reportBufferingEvent(player)
        }
    }
}
