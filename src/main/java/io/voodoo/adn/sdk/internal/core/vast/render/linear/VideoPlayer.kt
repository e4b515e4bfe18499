package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import kotlinx.coroutines.flow.StateFlow

/**
 * Milliseconds between position updates while playing. For example, a 10,000 ms video played
 * straight through yields about 20 position emissions, plus the final Finished value.
 */
const val PLAYER_PROGRESS_INTERVAL = 500L

/**
 * A simplified video player to play videos.
 *
 */
internal interface VideoPlayer : Destroyable, LifecycleAware {

    /**
     * Start playing the video.
     *
     */
    fun play(uriSource: String?)

    /**
     * Pause the player view.
     *
     */
    fun pause()

    /**
     * Resume the player view
     *
     */
    fun resume()

    /**
     * Gets and sets the mute state of the player
     *
     */
    var isMute: Boolean

    /**
     * Flow describing the last error triggered
     *
     */
    val lastError: StateFlow<String?>

    /**
     * Flow describing the playback progress of the player
     *
     */
    val playbackProgress: StateFlow<PlaybackProgress?>

    /**
     * Flow describing the playing state of the player
     */
    val isPlaying: StateFlow<Boolean>

    /**
     * Flow describing if the first frame has been rendered
     */
    val renderedFirstFrame: StateFlow<Boolean>

    /**
     * Seeks to the given position in the video.
     *
     */
    fun seekTo(positionMillis: Long)
}
