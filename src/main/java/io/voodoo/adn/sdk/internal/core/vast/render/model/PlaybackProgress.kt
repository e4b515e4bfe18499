/*
 * Models playback as either a position within the total duration, or as finished.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.model

sealed class PlaybackProgress {
    data class Position(
        val currentPositionMillis: Long,
        val totalDurationMillis: Long
    ) : PlaybackProgress()

    class Finished(
        val totalDurationMillis: Long
    ) : PlaybackProgress()
}
