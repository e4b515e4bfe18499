/*
 * Puts a streaming video behind an ExoPlayer Player, with a factory that wires every callback when
 * the player is created.
 */
package io.adn.sdk.internal.domain.repository

import com.google.android.exoplayer2.Player
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

/** A player of a video read from its URL while it plays. */
internal interface StreamingVideoPlayer {
    val player: Player

    /**
     * The Compose StreamingVideoPlayer calls this when it leaves the composition or its uuid
     * changes.
     */
    fun release()
}

internal interface StreamingVideoPlayerFactory {
    /**
     * onProgressChanged is the only optional callback; passing null means no progress reports.
     */
    fun create(
        videoUrl: String,
        loop: Boolean,
        autoPlay: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer
}
