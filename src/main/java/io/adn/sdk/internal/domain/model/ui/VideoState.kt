/*
 * Playback states and progress as players report them; Paused keeps the position to resume from.
 */
package io.adn.sdk.internal.domain.model.ui

internal sealed class VideoState {
    data object Playing : VideoState()

    data class Paused(val lastPosition: Long) : VideoState()

    data object Finished : VideoState()
}

/** Where playback is: the position in ms and the fraction played (0..1). */
internal data class PlaybackProgress(val currentPosition: Long, val percentage: Float)
